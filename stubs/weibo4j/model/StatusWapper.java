/* Stand-in for the Weibo SDK (weibo4j), which no registry serves: only the members this project calls. It speaks HTTP to the base URL of the setting weibo.baseURL. */
package weibo4j.model;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * A page of a timeline: its statuses.
 */
public class StatusWapper {

    private List<Status> statuses;

    /**
     * Keeps only statuses; the SDK's wrapper also holds cursors and total number.
     */
    public StatusWapper(JSONObject json) {
        statuses = new ArrayList<Status>();
        JSONArray list = json.getJSONArray("statuses");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                statuses.add(new Status(list.getJSONObject(i)));
            }
        }
    }

    public List<Status> getStatuses() {
        return statuses;
    }
}
