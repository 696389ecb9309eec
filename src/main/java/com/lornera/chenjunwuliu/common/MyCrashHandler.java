/*
 * Records every uncaught exception to a log file in the app's private files directory, then passes
 * the same exception to whichever handler was the default when init ran. It is a lazily created
 * singleton. If init has not run before a crash, the write fails inside the try and only a log
 * line remains.
 */
package com.lornera.chenjunwuliu.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃处理：把异常堆栈写入应用目录下的 crash 文件夹，再交给原来的默认处理器
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private static MyCrashHandler instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private MyCrashHandler() {
    }

    public static synchronized MyCrashHandler getInstance() {
        if (instance == null) {
            instance = new MyCrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // MyApplication installs this handler after init; a second init must not take itself as
        // the previous handler.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        PrintWriter pw = null;
        try {
            File dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            // The file name is crash- followed by fourteen digits running from the year down to
            // the second, then .log.
            String name = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".log";
            pw = new PrintWriter(new FileWriter(new File(dir, name)));
            pw.println("thread: " + thread.getName());
            ex.printStackTrace(pw);
        } catch (Exception e) {
            Log.e("wshy", "save crash failed", e);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        // Chaining keeps the platform's own crash behaviour once the log has been written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }
}
