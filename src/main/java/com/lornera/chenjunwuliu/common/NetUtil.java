/*
 * Builds a multipart/form-data request by hand on an HttpURLConnection: the boundary line, the
 * part headers, the raw file bytes streamed in 4 KB chunks, and then the closing boundary. The
 * same buffer is reused to read the reply. Any IOException from connecting, writing or reading
 * goes to the caller.
 */
package com.lornera.chenjunwuliu.common;

import android.content.Context;

import com.lornera.chenjunwuliu.R;
import com.lornera.elementlib.model.ServerDataManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件上传
 */
public class NetUtil {

    /**
     * 以 multipart/form-data 上传文件（字段名 file）到 api/file，带上登录会话的 cookie。
     * 成功（200）返回服务器保存的文件名，否则返回 null
     */
    public static String getFromCipherConnection(Context context, String filePath) throws IOException {
        // The timestamp makes the boundary different on each call. The boundary must not appear
        // inside the file bytes, or the server would cut the part short.
        String boundary = "----ChenjunWuliu" + System.currentTimeMillis();
        File file = new File(filePath);
        URL url = new URL(context.getResources().getString(R.string.host_url) + "api/file");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        String cookie = ServerDataManager.cookieHeader();
        if (cookie.length() > 0) {
            conn.setRequestProperty("Cookie", cookie);
        }
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        out.writeBytes("--" + boundary + "\r\n");
        // writeBytes keeps only the low byte of each char, so this header is encoded as UTF-8
        // instead, which lets non-ASCII file names through. The other header lines are plain
        // ASCII.
        out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
        out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
        FileInputStream in = new FileInputStream(file);
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        // The leading CRLF ends the file data, and the two trailing dashes mark this as the last
        // boundary.
        out.writeBytes("\r\n--" + boundary + "--\r\n");
        out.close();

        int status = conn.getResponseCode();
        String body = null;
        if (status == HttpURLConnection.HTTP_OK) {
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            is.close();
            body = bos.toString("UTF-8");
        }
        conn.disconnect();
        return body;
    }
}
