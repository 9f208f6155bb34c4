/*
 * Handles local login and logout. login reads user_name and password from the JSON request, checks
 * them through the subservice UserService, and then lets the server-side UserService bean build
 * the reply map and set the message code. Only when that code is neither ERR_LICENSE nor
 * ERR_USER_NOT_EXIST is the user stored in SocketUtil.SESSION under the current request's token.
 * logout removes that entry and unlocks the squid flows held under the same token.
 */
package com.alveza.datashire.sprint7.service.user;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.model.User;
import com.alveza.datashire.server.utils.Constants;
import com.alveza.datashire.server.utils.SocketUtil;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.service.squidflow.LockSquidFlowProcess;
import com.alveza.datashire.sprint7.service.user.subservice.UserService;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Local login (2001/0001) and logout (2001/0002): checks the user, keeps it in SocketUtil.SESSION under the
 * request's token, and answers with the licence/trial state and the repository list.
 */
@Service
public class LoginService implements ILoginService {
    private static final Logger LOGGER = LoggerFactory.getLogger(LoginService.class);

    @Override
    public String login(String reqjo) {
        ReturnValue out = new ReturnValue();
        Map<String, Object> outputMap = new HashMap<String, Object>();

        // A body that parses to null is treated like a missing user name, so it fails with the
        // user-name error below.
        JSONObject req = JSON.parseObject(reqjo);
        String userName = req == null ? null : req.getString("user_name");
        String password = req == null ? null : req.getString("password");
        if (StringUtils.isBlank(userName)) {
            out.setMessageCode(MessageCode.ERR_LONGIN_USERNAME_ISNULL);
            return JsonUtil.toJsonString(outputMap, DSObjectType.USER, out.getMessageCode());
        }

        // The password may be null here; the name and password check is left entirely to the
        // subservice UserService.
        User user = new UserService().getUser(userName, password);
        if (user == null) {
            LOGGER.info("login refused for user " + userName);
            out.setMessageCode(MessageCode.ERR_USERNAME_OR_PASSWORD);
            return JsonUtil.toJsonString(outputMap, DSObjectType.USER, out.getMessageCode());
        }

        // The reply map is replaced by what validateLoginInfo returns, and that method also sets
        // the message code that decides whether a session is created.
        outputMap = Constants.context.getBean(com.alveza.datashire.server.service.UserService.class).validateLoginInfo(out);
        // An expired trial (ERR_LICENSE) or a failed check (ERR_USER_NOT_EXIST) makes no session.
        if (out.getMessageCode() != MessageCode.ERR_LICENSE && out.getMessageCode() != MessageCode.ERR_USER_NOT_EXIST) {
            // The key is TokenUtil.getToken(), not a value from the request body, so the entry
            // belongs to whatever token the current request carries.
            SocketUtil.SESSION.put(TokenUtil.getToken(), user);
            LOGGER.info("user " + userName + " logged in");
        }
        return JsonUtil.toJsonString(outputMap, DSObjectType.USER, out.getMessageCode());
    }

    @Override
    public String logout() {
        String token = TokenUtil.getToken();
        // Without a token nothing is removed or unlocked, yet the reply is still SUCCESS.
        if (token != null) {
            SocketUtil.SESSION.remove(token);
            // Flows locked under this token are unlocked on every logout that has a token.
            new LockSquidFlowProcess(token).unLockSquidFlows();
        }
        return JsonUtil.toJsonString(new HashMap<String, Object>(), DSObjectType.USER, MessageCode.SUCCESS);
    }
}
