/*
 * Full-screen, swipeable viewer for a list of image URIs passed in the launching Intent. initView
 * sets up the ImageLoader singleton, and initData reads the list ("pathList") and start index
 * ("id") and connects the pager adapter. The adapter inflates one page per position through
 * viewgetData, which loads that URI into a zoomable PhotoView, shows an "n/total" counter and
 * toggles a progress bar from the loader callbacks. Tapping an image closes the activity.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Description：图片展示
 */
public class PhotoViewReadActivity extends BaseActivity {

    private final String TGA = PhotoViewReadActivity.class.getSimpleName();
    // 显示ViewPager
    private ViewPager viewPager;
    // 装载图片的数组
    private ArrayList<String> pictures = new ArrayList<String>();
    // 装载View的数组
    private ArrayList<PhotoView> arrayList = new ArrayList<PhotoView>();
// 定义ImageLoader
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Starting page index, read from the "id" extra and 0 when that extra is absent.
     */
    private int mPostion = 0;

    private FinalHttp fh;

    private String saveUrl;

    private String merchantId;

    // 定义ImageLoader显示图片选项
    private DisplayImageOptions options;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_photoviewread);
        fh = new FinalHttp();


        // 通过组件的ID找其控件的实例
        viewPager = (ViewPager) findViewById(R.id.photoviewread_ViewPage);
        // 定义ImageLoader
        ImageLoaderConfiguration builder = ImageLoaderConfiguration
                .createDefault(PhotoViewReadActivity.this);

        // The loader must be initialised here, before initData connects the adapter, since each
        // page calls displayImage.
        imageLoader.init(builder);
    }

    /**
     * The display options are built before the adapter is set, because instantiateItem reads them
     * for every page: reset the view before loading, cache on disk, no scaling, RGB_565 bitmaps at
     * 2 bytes per pixel, and honor EXIF orientation.
     */
    @Override
    protected void initData() {
        // 当显示控件的时候定义ImageLoader的显示图片的属性
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        Bundle bundle = getIntent().getExtras();
        // With no extras, no adapter is set and the pager stays empty.
        if (bundle != null) {

            pictures = (ArrayList<String>) bundle.getSerializable("pathList");
            mPostion = getIntent().getExtras().getInt("id", 0);
            for (int i = 0; i < pictures.size(); i++) {
                PhotoView photoView = new PhotoView(this);
                arrayList.add(photoView);
            }
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(changeListener);
            // Setting the item after the adapter makes the pager open directly on the requested
            // image.
            viewPager.setCurrentItem(mPostion);
        }

    }

    @Override
    public void onClick(View v) {

    }

    // ViewPager切换监听
    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        // The callbacks are empty, so page changes trigger nothing beyond the pager's own paging.
        public void onPageSelected(int position) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    };
    // 适配器
    private PagerAdapter adapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed when they scroll out of range and rebuilt by instantiateItem, so
            // each image reloads through the loader's cache.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the inflated page view itself as the
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewgetData(position, container);
            container.addView(view);
            return view;
        }
        @Override
        public int getCount() {
            // A null list gives zero pages instead of a crash.
            return pictures == null ? 0 : pictures.size();
        }
    };

    // 把ViewPager装在的图片通过url-------->photoView
    private View viewgetData(int position, ViewGroup view) {
        // Inflated without attaching, because instantiateItem adds the view to the container
        // itself.
        View imageLayout = getLayoutInflater().inflate(R.layout.activity_picture_view, view, false);
        TextView photoviewread_Tv = (TextView) imageLayout.findViewById(R.id.photoviewread_Tv);
        final ProgressBar progressBar1 = (ProgressBar) imageLayout.findViewById(R.id.progressBar1);
        PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.photoView1);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap anywhere on the photo closes the viewer.
                finish();
            }
        });
        // Integer addition runs first, then string concatenation, so position 0 of 3 images shows
        // "1/3".
        photoviewread_Tv.setText(position + 1 + "/" + pictures.size());
        // 图片显示，第一个参数是URL，
        // 第二个参数是PhotoView，第三个参数对一张图片的定义的属性，第四个是对图片监听
        imageLoader.displayImage(pictures.get(position), photoView,
                options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The spinner stays visible until one of the two callbacks below hides it.
                        progressBar1.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        progressBar1.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        progressBar1.setVisibility(View.GONE);
                    }
                });
        // Returned to instantiateItem, which adds it to the pager and uses it as the page key.
        return imageLayout;
    }

}
