/* Stand-in for the Weibo SDK (weibo4j), which no registry serves: only the members this project calls. It speaks HTTP to the base URL of the setting weibo.baseURL. */
package weibo4j;

import weibo4j.http.HttpClient;

/**
 * Base of the API groups: holds the HTTP client that carries the access token.
 */
public class Weibo {

    public HttpClient client = new HttpClient();
}
