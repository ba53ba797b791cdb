package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 简单 HTTP 客户端（HttpURLConnection）
 */
public final class HttpClient {
    private static final int TIMEOUT_MS = 10000;

    private HttpClient() {
    }

    /**
     * GET 请求
     * @param url 地址
     * @param params 已拼好的查询串，如 a=1&amp;b=2，可为空
     * @return 响应体（UTF-8）
     * @throws IOException 网络错误或 HTTP 状态码不是 2xx
     */
    public static String get(String url, String params) throws IOException {
        String fullUrl = (params == null || params.isEmpty()) ? url : url + (url.contains("?") ? "&" : "?") + params;
        HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int size;
                while ((size = in.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
