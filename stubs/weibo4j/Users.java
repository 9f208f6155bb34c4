/* Stand-in for the Weibo SDK (weibo4j), which no registry serves: only the members this project calls. It speaks HTTP to the base URL of the setting weibo.baseURL. */
package weibo4j;

import java.util.HashMap;
import java.util.Map;

import weibo4j.model.User;
import weibo4j.model.WeiboException;

/**
 * The users API: users/show.json and users/domain_show.json.
 */
public class Users extends Weibo {

    /** The user with this numeric id. */
    public User showUserById(String uid) throws WeiboException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        return new User(client.get("users/show.json", params));
    }

    /** The user with this personal domain. */
    public User showUserByDomain(String domain) throws WeiboException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("domain", domain);
        return new User(client.get("users/domain_show.json", params));
    }
}
