/*
 * Builds a directory path under the external storage root and creates it, with any missing
 * parents, when it does not yet exist.
 */
package com.lornera.chenjunwuliu.common;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 在SD卡上创建目录，已存在时直接返回
     */
    public static File creatSDDir(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
