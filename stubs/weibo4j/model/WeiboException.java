/* Stand-in for the Weibo SDK (weibo4j), which no registry serves: only the members this project calls. It speaks HTTP to the base URL of the setting weibo.baseURL. */
package weibo4j.model;

/**
 * A failed Weibo API call: transport error, non-200 status or error reply.
 */
public class WeiboException extends Exception {

    private static final long serialVersionUID = 1L;

    private int statusCode = -1;

    public WeiboException(String msg) {
        super(msg);
    }

    public WeiboException(String msg, Exception cause) {
        super(msg, cause);
    }

    public WeiboException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
