// Stand-in for MultiImageSelector's picker (me.nereo.multi_image_selector.MultiImageSelectorActivity):
// a screen built in code that lists the pictures (jpg/jpeg/png) in the device's Pictures and DCIM
// folders, newest first; a tap returns that path in the "select_result" ArrayList extra (single
// mode, the one the app asks for) and closes the screen.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This stub reads none of the Intent's extras, so a multi-select mode, a maximum count or
        // a camera entry asked for has no effect: it always offers only the file list and returns
        // one path, where the library's picker honours those options.
        super.onCreate(savedInstanceState);
        List<File> pictures = new ArrayList<File>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), pictures);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), pictures);
        if (pictures.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有图片");
            empty.setGravity(Gravity.CENTER);
            setContentView(empty);
            return;
        }
        Collections.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        final List<String> paths = new ArrayList<String>();
        for (File f : pictures) {
            paths.add(f.getAbsolutePath());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> result = new ArrayList<String>();
                result.add(paths.get(position));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
                finish();
            }
        });
        setContentView(list);
    }

    // Adds the picture files under dir, walking its subfolders (e.g. DCIM/Camera).
    private static void collect(File dir, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                collect(f, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(f);
            }
        }
    }
}
