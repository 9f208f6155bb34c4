/* Stand-in for the Weibo SDK (weibo4j), which no registry serves: only the members this project calls. It speaks HTTP to the base URL of the setting weibo.baseURL. */
package weibo4j.model;

import com.alibaba.fastjson.JSONObject;

/**
 * One Weibo post, read from the API's status JSON; key is the request key it answers.
 */
public class Status {

    private String id;
    private String mid;
    private String text;
    private String source;
    private String createdAt;
    private int repostsCount;
    private int commentsCount;
    private User user;
    private String key;

    public Status() {
    }

    /**
     * Reads a fastjson object and keeps created_at as raw text; the SDK's constructor takes its
     * bundled weibo4j.org.json object, parses created_at into a Date and reads more fields, such
     * as the reposted status.
     */
    public Status(JSONObject json) {
        id = json.containsKey("idstr") ? json.getString("idstr") : json.getString("id");
        mid = json.getString("mid");
        text = json.getString("text");
        source = json.getString("source");
        createdAt = json.getString("created_at");
        repostsCount = json.getIntValue("reposts_count");
        commentsCount = json.getIntValue("comments_count");
        JSONObject u = json.getJSONObject("user");
        user = u == null ? null : new User(u);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getRepostsCount() {
        return repostsCount;
    }

    public void setRepostsCount(int repostsCount) {
        this.repostsCount = repostsCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
