// Stand-in for Baidu's map SDK (com.baidu.mapapi.map.BitmapDescriptor): a picture for a marker or
// info window, from a resource (resolved on use with SDKInitializer's context), a bitmap or a view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptor {

    private final int resId;
    private Bitmap bitmap;
    private final View view;

    BitmapDescriptor(int resId, Bitmap bitmap, View view) {
        this.resId = resId;
        this.bitmap = bitmap;
        this.view = view;
    }

    /** The view that shows this picture on the map: the given view itself, or an ImageView. */
    View newView(Context context) {
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The live view itself goes on the map and takes taps; Baidu's SDK draws the view into
            // a bitmap instead.
            return view;
        }
        ImageView image = new ImageView(context);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else if (resId != 0) {
            image.setImageDrawable(SDKInitializer.context.getDrawable(resId));
        }
        return image;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
