/*
 * Sends one blocking HTTP request per call and wraps the status code, status text and UTF-8 body
 * in a NetResponse. A null or empty body makes it a GET; otherwise the body is sent as a UTF-8
 * POST. Any IOException, whether from connecting, timing out or reading, is logged and returned as
 * null. Callers must therefore read null as "no answer", and any non-null value, even a 4xx or 5xx
 * one, as a real server reply.
 */
package com.brilavan.core.common.net;

import com.brilavan.core.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求：body为空时GET，否则POST
 */
public class NetClient {

    private static final NetClient INSTANCE = new NetClient();

    public static NetClient getInstance() {
        return INSTANCE;
    }

    /**
     * @return 应答；没有应答（连接失败、超时）时为null
     */
    public NetResponse request(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null && body.length() > 0) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null when the
            // server sent no body; the body then becomes "". For example, a bare 503 gives code
            // 503, message "Service Unavailable" and body "".
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    content.write(buffer, 0, length);
                }
                in.close();
            }
            return new NetResponse(code, connection.getResponseMessage(), content.toString("UTF-8"));
        } catch (IOException e) {
            LogUtil.log("net", "request error = " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
