// Stand-in for the maker's library com.lornera.elementlib: the app's file folders (FileUtil).
package com.lornera.elementlib.common;

import android.content.Context;

import java.io.File;

public class FileUtil {
    /** Folder subdir under the app's external files folder (or its internal one), made when missing; ends with '/'. */
    public static String getFilePath(Context context, String subdir) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, subdir);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
