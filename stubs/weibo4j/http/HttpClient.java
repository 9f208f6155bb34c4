/* Stand-in for the Weibo SDK (weibo4j), which no registry serves: only the members this project calls. It speaks HTTP to the base URL of the setting weibo.baseURL. */
package weibo4j.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import weibo4j.model.WeiboException;

/**
 * HTTP GET client of the Weibo API: sends the access token and returns the JSON reply.
 */
public class HttpClient {

    /** Default base URL when neither the system property nor the setting names one. */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8091/";

    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    /** The base URL: system property weibo.baseURL, else the setting, else the default; ends with "/". */
    public static String getBaseURL() {
        String url = System.getProperty("weibo.baseURL");
        if (url == null || url.trim().isEmpty()) {
            try {
                url = com.alveza.datashire.utility.SysConf.getValue("weibo.baseURL");
            } catch (Throwable e) {
                url = null;
            }
        }
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_BASE_URL;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /** GETs base URL + path with the parameters and the access token; the reply as a JSON object. */
    public JSONObject get(String path, Map<String, String> params) throws WeiboException {
        StringBuilder url = new StringBuilder(getBaseURL()).append(path);
        char sep = '?';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                sep = '&';
            }
            if (token != null) {
                url.append(sep).append("access_token=").append(URLEncoder.encode(token, "UTF-8"));
            }
        } catch (IOException e) {
            throw new WeiboException(e.getMessage(), e);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (token != null) {
                conn.setRequestProperty("Authorization", "OAuth2 " + token);
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : read(in);
            JSONObject json = body.isEmpty() ? null : JSON.parseObject(body);
            if (status != 200) {
                String msg = json != null && json.containsKey("error") ? json.getString("error") : body;
                throw new WeiboException(msg, status);
            }
            if (json == null) {
                throw new WeiboException("empty reply from " + path, status);
            }
            if (json.containsKey("error_code")) {
                throw new WeiboException(json.getString("error"), status);
            }
            return json;
        } catch (IOException e) {
            throw new WeiboException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new WeiboException(e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
