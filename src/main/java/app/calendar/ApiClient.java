package app.calendar;

import app.security.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kotlin.io.TextStreamsKt;

import org.json.JSONException;
import org.json.JSONObject;

/** 接口客户端：以 JSON POST 请求，返回解析好的 JSON 应答 */
public final class ApiClient {
    public final String baseUrl;

    public ApiClient(String baseUrl) {
        // A trailing '/' is dropped, so paths that begin with '/' never double it.
        String url = baseUrl;
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        this.baseUrl = url;
    }

    /**
     * Blocking; call it off the main thread. Network failures (UnknownHost, SocketTimeout, SSL,
     * Connect) propagate unwrapped; a non-2xx answer throws AppException with the status code.
     */
    public final JSONObject post(String path, JSONObject body) throws IOException, JSONException, AppException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            OutputStream output = connection.getOutputStream();
            try {
                output.write(bytes);
            } finally {
                output.close();
            }

            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                // The error body may be absent; only its first 200 chars go into the message.
                String detail = readText(connection.getErrorStream()).trim();
                if (detail.length() > 200) {
                    detail = detail.substring(0, 200);
                }
                throw new AppException(detail.length() == 0 ? "HTTP " + code : "HTTP " + code + ": " + detail);
            }
            return new JSONObject(readText(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
    }

    /** 按 UTF-8 读完整个流并关闭；null 流读作空串 */
    private static String readText(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return TextStreamsKt.readText(reader);
        }
    }
}
