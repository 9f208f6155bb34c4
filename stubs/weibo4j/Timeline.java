/* Stand-in for the Weibo SDK (weibo4j), which no registry serves: only the members this project calls. It speaks HTTP to the base URL of the setting weibo.baseURL. */
package weibo4j;

import java.util.HashMap;

import weibo4j.model.StatusWapper;
import weibo4j.model.WeiboException;

/**
 * The statuses API: the home timeline of the token's user.
 */
public class Timeline extends Weibo {

    /** The newest statuses of the user and the accounts the user follows. */
    public StatusWapper getHomeTimeline() throws WeiboException {
        // Unlike the SDK, no overload takes paging; no query parameters go out.
        return new StatusWapper(client.get("statuses/home_timeline.json", new HashMap<String, String>()));
    }
}
