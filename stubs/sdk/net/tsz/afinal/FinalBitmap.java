// Stand-in for afinal's image loader (net.tsz.afinal.FinalBitmap): downloads a picture from its
// URL on a fixed pool of daemon threads and sets it on the ImageView on the main thread; the
// loading bitmap is shown first and stays when the download fails. A view recycled for another
// URL before its picture arrives keeps only the latest one.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

    private static FinalBitmap instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    private int threadSize = 3;
    private ExecutorService pool;

    // One loader for the whole app, as afinal shares it; the pool starts on the first display.
    public static synchronized FinalBitmap create(Context context) {
        if (instance == null) {
            instance = new FinalBitmap();
        }
        return instance;
    }

    public FinalBitmap configBitmapLoadThreadSize(int size) {
        threadSize = size;
        return this;
    }

    public void display(ImageView imageView, String url) {
        display(imageView, url, null);
    }

    /**
     * Nothing is kept in memory or on disk here, so every display downloads the picture again and
     * decodes it at full size; afinal's loader, unlike this stub, caches bitmaps in memory and on
     * disk.
     */
    public void display(final ImageView imageView, final String url, Bitmap loadingBitmap) {
        if (loadingBitmap != null) {
            imageView.setImageBitmap(loadingBitmap);
        }
        synchronized (this) {
            pending.put(imageView, url);
            if (pool == null) {
                pool = Executors.newFixedThreadPool(threadSize, new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "FinalBitmap");
                        t.setDaemon(true);
                        return t;
                    }
                });
            }
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (FinalBitmap.this) {
                            if (!url.equals(pending.get(imageView))) {
                                return;
                            }
                            pending.remove(imageView);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
