package com.alveza.datashire.cloudService;

import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;

/**
 * HTTP calls to the cloud portal (commons-httpclient 3.1).
 */
public class HttpClientUtils {

    private static final Logger logger = Logger.getLogger(HttpClientUtils.class);

    /**
     * POSTs the parameters as a UTF-8 form to the URL and returns the response body, whatever
     * the status; null when the call fails.
     */
    public static String doPost(String url, Map<String, Object> params) {
        HttpClient client = new HttpClient();
        client.getParams().setContentCharset("UTF-8");
        PostMethod post = new PostMethod(url);
        try {
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    post.addParameter(new NameValuePair(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue())));
                }
            }
            int status = client.executeMethod(post);
            String body = post.getResponseBodyAsString();
            if (status != 200) {
                logger.warn("doPost " + url + " answered " + status);
            }
            return body;
        } catch (Exception e) {
            logger.error("doPost " + url + " failed", e);
            return null;
        } finally {
            post.releaseConnection();
        }
    }
}
