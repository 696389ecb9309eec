// Stand-in for the maker's library com.lornera.elementlib: the HTTP client of every screen (ServerDataManager).
package com.lornera.elementlib.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.control.listener.NetConnectListener;
import com.lornera.elementlib.control.listener.ProgressDialogListener;
import com.lornera.elementlib.domain.RequestBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ServerDataManager {
    private static final Gson GSON = new Gson();
    // One call at a time, so answers come back in the order the screens asked.
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ServerDataManager");
            t.setDaemon(true);
            return t;
        }
    });
    // name -> value of the cookies the server has set, sent with every request
    private static final Map<String, String> COOKIES = new LinkedHashMap<String, String>();

    private final Context context;
    private final String hostUrl;
    private final ProgressDialogListener progressListener;
    private final NetConnectListener netListener;
    // calls that have not answered yet; cancelTag removes them so their answers are dropped
    private final List<RequestBean> pending = new ArrayList<RequestBean>();

    public ServerDataManager(Context context, String hostUrl, ProgressDialogListener progressListener,
                             NetConnectListener netListener) {
        this.context = context;
        this.hostUrl = hostUrl;
        this.progressListener = progressListener;
        this.netListener = netListener;
    }

    public <T> void getDataFromServer(RequestBean bean, DataCallback<T> callback, boolean inSilence) {
        Map<String, Object> map = bean.getRequestDataMap();
        String json = GSON.toJson(map != null ? map : new LinkedHashMap<String, Object>());
        call("POST", hostUrl + bean.getRequestUrl(), json, bean, callback, inSilence);
    }

    public <T> void getDataFromServerHttpGet(RequestBean bean, DataCallback<T> callback, boolean inSilence) {
        call("GET", withQuery(bean), null, bean, callback, inSilence);
    }

    public <T> void getDataFromServerHttpDelete(RequestBean bean, DataCallback<T> callback, boolean inSilence) {
        call("DELETE", withQuery(bean), null, bean, callback, inSilence);
    }

    public void cancelTag(Object tag) {
        synchronized (pending) {
            Iterator<RequestBean> it = pending.iterator();
            while (it.hasNext()) {
                if (it.next().getContext() == tag) {
                    it.remove();
                }
            }
        }
    }

    private String withQuery(RequestBean bean) {
        String url = hostUrl + bean.getRequestUrl();
        Map<String, Object> map = bean.getRequestDataMap();
        if (map == null || map.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? '&' : '?');
        try {
            boolean first = true;
            for (Map.Entry<String, Object> e : map.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                Object v = e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException ignored) {
            // UTF-8 is always there
        }
        return sb.toString();
    }

    // Non-ASCII text that a screen puts in a path or query (a keyword, a reason) goes percent-encoded.
    private static String ascii(String url) throws java.io.UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (char c : url.toCharArray()) {
            sb.append(c > 127 || c == ' ' ? URLEncoder.encode(String.valueOf(c), "UTF-8") : String.valueOf(c));
        }
        return sb.toString();
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private <T> void call(final String method, final String url, final String json, final RequestBean bean,
                          final DataCallback<T> callback, final boolean inSilence) {
        if (!isConnected()) {
            if (netListener != null) {
                netListener.onFailure();
            }
            return;
        }
        if (netListener != null) {
            netListener.onSuccess();
        }
        if (!inSilence && progressListener != null) {
            progressListener.show("请稍候...");
        }
        synchronized (pending) {
            pending.add(bean);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(ascii(url)).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    String cookie = cookieHeader();
                    if (cookie.length() > 0) {
                        conn.setRequestProperty("Cookie", cookie);
                    }
                    if (json != null) {
                        byte[] out = json.getBytes("UTF-8");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        OutputStream os = conn.getOutputStream();
                        os.write(out);
                        os.close();
                    }
                    status = conn.getResponseCode();
                    keepCookies(conn.getHeaderFields());
                    body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
                    conn.disconnect();
                } catch (Exception e) {
                    // An IO failure (no server, timeout) answers status -1 with a null body.
                    status = -1;
                    body = null;
                }
                Object parsed = null;
                if (status == 200 && bean.getParseClass() != null && body != null && body.length() > 0) {
                    try {
                        parsed = GSON.fromJson(body, bean.getParseClass());
                    } catch (RuntimeException e) {
                        parsed = null;
                    }
                }
                final int fStatus = status;
                final String fBody = body;
                final Object fParsed = parsed;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        synchronized (pending) {
                            if (!pending.remove(bean)) {
                                return; // cancelled by cancelTag
                            }
                        }
                        if (!inSilence && progressListener != null) {
                            progressListener.dismiss();
                        }
                        callback.processData(fStatus, (T) fParsed, fBody);
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toString("UTF-8");
    }

    /** The Cookie header value of the kept cookies ("" when none); NetUtil's upload sends it too. */
    public static String cookieHeader() {
        StringBuilder sb = new StringBuilder();
        synchronized (COOKIES) {
            for (Map.Entry<String, String> e : COOKIES.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    private static void keepCookies(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> h : headers.entrySet()) {
            if (h.getKey() == null || !h.getKey().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            for (String line : h.getValue()) {
                try {
                    for (HttpCookie c : HttpCookie.parse(line)) {
                        synchronized (COOKIES) {
                            if (c.getMaxAge() == 0) {
                                COOKIES.remove(c.getName());
                            } else {
                                COOKIES.put(c.getName(), c.getValue());
                            }
                        }
                    }
                } catch (IllegalArgumentException ignored) {
                    // a header that is no cookie
                }
            }
        }
    }
}
