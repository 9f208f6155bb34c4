/*
 * Builds a database adapter for the cloud database from the cloud.* configuration keys, and
 * forwards a user's login credentials to the cloud login endpoint, returning its raw reply. Both
 * methods read configuration on every call, so configuration changes apply to the next call
 * without a restart.
 */
package com.alveza.datashire.cloudService;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.HyperSQLManager;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.server.model.User;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.SysConf;

import java.util.HashMap;
import java.util.Map;

public class CloudLoginService {

    private IRelationalDataManager serverDb = DataAdapterFactory.getDefaultDataManager();

    /**
     * 获取云端数据库连接信息
     *
     * @return
     */
    public IRelationalDataManager getCloudDb() {
        // Each call builds a new data source and adapter with nothing cached, so the caller owns
        // the returned adapter and its sessions.
        DbSquid dataSource = new DbSquid();
        dataSource.setDb_type(DataBaseType.MYSQL.value());
        dataSource.setDb_name(SysConf.getValue("cloud.dbname"));
        dataSource.setHost(SysConf.getValue("cloud.host"));
        dataSource.setUser_name(SysConf.getValue("cloud.username"));
        dataSource.setPassword(SysConf.getValue("cloud.password"));
        IRelationalDataManager adapter = new HyperSQLManager(dataSource);
        return adapter;
    }

    /**
     * 云端登录接口
     *
     * @param info
     * @return
     */
    public String callCloudLoginApi(String info) {
        // The JSON is turned into a User, but only its email address and password are sent on.
        User user = JsonUtil.object2HashMap(info, User.class);

        String api = SysConf.getValue("cloud.url");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", user.getEmail_address());
        params.put("password", user.getPassword());
        // The email address goes out under the form key "username", and the endpoint is looked up
        // again from cloud.url.
        String jsonStr = HttpClientUtils.doPost(SysConf.getValue("cloud.url"), params);

        // The reply body is passed back unchanged, so the caller must interpret success or failure
        // itself.
        return jsonStr;
    }
}
