/* Stand-in for the Weibo SDK (weibo4j), which no registry serves: only the members this project calls. It speaks HTTP to the base URL of the setting weibo.baseURL. */
package weibo4j.model;

import com.alibaba.fastjson.JSONObject;

/**
 * A Weibo user account, read from the API's user JSON; key is the request key it answers.
 */
public class User {

    private String id;
    private String screenName;
    private String name;
    private String location;
    private String description;
    private String url;
    private String profileImageUrl;
    private String domain;
    private String gender;
    private int followersCount;
    private int friendsCount;
    private int statusesCount;
    private int favouritesCount;
    private String createdAt;
    private boolean verified;
    private String key;

    public User() {
    }

    /**
     * Keeps created_at as raw text where the SDK's User parses it into a Date, and reads only
     * these fields from the fastjson object; the SDK reads more of the user JSON, such as the
     * latest status.
     */
    public User(JSONObject json) {
        id = json.containsKey("idstr") ? json.getString("idstr") : json.getString("id");
        screenName = json.getString("screen_name");
        name = json.getString("name");
        location = json.getString("location");
        description = json.getString("description");
        url = json.getString("url");
        profileImageUrl = json.getString("profile_image_url");
        domain = json.getString("domain");
        gender = json.getString("gender");
        followersCount = json.getIntValue("followers_count");
        friendsCount = json.getIntValue("friends_count");
        statusesCount = json.getIntValue("statuses_count");
        favouritesCount = json.getIntValue("favourites_count");
        createdAt = json.getString("created_at");
        verified = json.getBooleanValue("verified");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public int getStatusesCount() {
        return statusesCount;
    }

    public void setStatusesCount(int statusesCount) {
        this.statusesCount = statusesCount;
    }

    public int getFavouritesCount() {
        return favouritesCount;
    }

    public void setFavouritesCount(int favouritesCount) {
        this.favouritesCount = favouritesCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "User [id=" + id + ", screenName=" + screenName + ", name=" + name + ", location=" + location
                + ", followersCount=" + followersCount + ", statusesCount=" + statusesCount + "]";
    }
}
