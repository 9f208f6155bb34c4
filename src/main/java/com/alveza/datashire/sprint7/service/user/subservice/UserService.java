/*
 * Handles user removal and user lookups. Removal, the full list and the credential lookup go to a
 * UserService bean fetched from Constants.context on each call. The role-, group- and team-based
 * lists run SQL through the inherited adapter. Those queries left-join DS_SYS_ROLE, so each User
 * also carries its ROLE_NAME.
 */
package com.alveza.datashire.sprint7.service.user.subservice;

import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.model.User;
import com.alveza.datashire.server.utils.Constants;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.MessageCode;

import java.util.List;

public class UserService extends AbstractService {
    @Override
    public InfoPacket remove(int user_id) {
        InfoPacket info = new InfoPacket();
        info.setId(user_id);
        info.setType(DSObjectType.USER);

        com.alveza.datashire.server.service.UserService userService = Constants.context.getBean(com.alveza.datashire.server.service.UserService.class);
        int cnt = userService.deleteById(user_id);

        // Any positive delete count is success; zero means no user had that id.
        if (cnt > 0) {
            info.setCode(MessageCode.SUCCESS.value());
        } else {
            info.setCode(MessageCode.DELETE_NOTEXISTS.value());
        }
        return info;
    }


    public List<User> getAll(){
        com.alveza.datashire.server.service.UserService userService = Constants.context.getBean(com.alveza.datashire.server.service.UserService.class);
        return userService.getAllUser();
    }
    
    public List<User> getAllByRoleId(int role_id){
    	return adapter.query2List("SELECT u.*,r.name AS ROLE_NAME FROM DS_SYS_USER u left outer join DS_SYS_ROLE r on u.role_id=r.id WHERE u.role_id="+role_id, null, User.class);
    }
    
    /**
     * Matches users whose role belongs to the group; users without a role never match.
     */
    public List<User> getAllByGroupId(int group_id){
    	return adapter.query2List("SELECT u.*,r.name AS ROLE_NAME FROM DS_SYS_USER u left outer join DS_SYS_ROLE r on u.role_id=r.id WHERE u.role_id in (SELECT id FROM DS_SYS_ROLE where group_id="+group_id+")", null, User.class);
    }
    
    /**
     * The first branch finds users whose role sits in a group of the team. The union all branch
     * adds every user with no role, whatever team_id is, and gives them ROLE_ID -1 and an empty
     * ROLE_NAME.
     */
    public List<User> getAllByTeamId(int team_id){
    	return adapter.query2List("SELECT u.*,r.name AS ROLE_NAME FROM DS_SYS_USER u left outer join DS_SYS_ROLE r on u.role_id=r.id WHERE u.role_id in ( SELECT id FROM DS_SYS_ROLE where group_id in \t( SELECT id FROM DS_SYS_GROUP where team_id="+team_id+")  ) union all SELECT id, key, -1 AS ROLE_ID, user_name, password, full_name, email_address, status_id, is_active, last_logon_date, creation_date, '' AS ROLE_NAME FROM DS_SYS_USER WHERE role_id is null", null, User.class);
    }

    /**
     * Returns whatever the bean's findByUsernameAndPassword gives for this name and password pair.
     */
    public User getUser(String user_name, String password){
        com.alveza.datashire.server.service.UserService userService = Constants.context.getBean(com.alveza.datashire.server.service.UserService.class);
        return userService.findByUsernameAndPassword(user_name, password);
    }
}
