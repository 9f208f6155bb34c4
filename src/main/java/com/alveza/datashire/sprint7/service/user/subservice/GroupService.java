/*
 * Removes a group along with everything that refers to it, and looks up a single group by id, all
 * through the inherited adapter. Removal runs its statements inside one adapter session. They are
 * ordered so that rows tied to the group's roles are cleared while those roles still exist. The
 * returned InfoPacket carries the group id, the GROUP type and a MessageCode value.
 */
package com.alveza.datashire.sprint7.service.user.subservice;

import com.alveza.datashire.entity.Group;
import com.alveza.datashire.entity.Privilege;
import com.alveza.datashire.entity.Role;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.MessageCode;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupService extends AbstractService {

    @Override
    public InfoPacket remove(int group_id) {

        InfoPacket info = new InfoPacket();
        info.setId(group_id);
        info.setType(DSObjectType.GROUP);

        // Holds only the latest statement's count; after the final delete it is the number of
        // group rows removed.
        int cnt = 0;
        Map<String, String> paramMap = new HashMap<>();
        adapter.openSession();
        try {

            // 清除 Group.parent_group_id 设置为Null

            cnt = adapter.execute("UPDATE DS_SYS_GROUP SET parent_group_id=null WHERE parent_group_id = "+group_id, null);
            logger.debug(cnt + "[id=" + group_id + "] group.parent_group_id=null set ok!");
            // 先删除Privilege
            paramMap.put("party_id",Integer.toString(group_id, 10));
            // 'G' marks privileges granted to a group; role privileges use 'R' and are cleared
            // further down.
            paramMap.put("party_type",String.valueOf('G'));
            cnt = adapter.delete(paramMap, Privilege.class);
            // The user update and the role-privilege delete both find roles through a subquery on
            // DS_SYS_ROLE by group_id. They must run before the roles are deleted, or they would
            // match nothing.
            logger.debug(cnt + "[id=" + group_id + "] group.privilege(s) removed!");

            
            // 将 用户 的角色关联取消
            cnt = adapter.execute("UPDATE DS_SYS_USER SET role_id=null WHERE role_id in ( SELECT id FROM DS_SYS_ROLE where group_id = "+group_id+")", null);
            logger.debug(cnt + "[id=" + group_id + "] user.role_id=null set ok!");
            
            // 清除 DS_SYS_ROLE PRIVILEGE
            cnt = adapter.execute("DELETE FROM DS_SYS_PRIVILEGE WHERE party_id in ( SELECT id FROM DS_SYS_ROLE where group_id = "+group_id+" ) AND party_type='R'", null);
            logger.debug(cnt + "[id=" + group_id + "] group-role.privilege(s) removed!");
            // 删除Role
            paramMap.clear();
            paramMap.put("group_id",Integer.toString(group_id, 10));
            cnt = adapter.delete(paramMap, Role.class);
            logger.debug(cnt + "[id=" + group_id + "] role(s) removed!");
            
            
            // 删除Group
            paramMap.clear();
            paramMap.put("id",Integer.toString(group_id, 10));
            cnt = adapter.delete(paramMap, Group.class);
            logger.debug(cnt + "[id=" + group_id + "] group(s) removed!");
            
            // Example: an id with no group row gives cnt 0 and DELETE_NOTEXISTS, even though the
            // earlier steps ran without error.
            info.setCode(cnt >=1 ? MessageCode.SUCCESS.value() : MessageCode.DELETE_NOTEXISTS.value());

        } catch (SQLException e) {
            try{
                // Undoes the session's earlier steps; a failed rollback is only logged, and
                // SQL_ERROR is still returned.
                adapter.rollback();
            }catch (SQLException e1){
                logger.error("rollback err!", e1);
            }
            info.setCode(MessageCode.SQL_ERROR.value());
            logger.error(MessageFormat.format("删除Group异常  id={0}", group_id), e);
        } finally {
            adapter.closeSession();
        }
        return info;
    }
    
    public Group getOne(int group_id){
    	Map<String, String> paramMap = new HashMap<String, String>();
    	paramMap.put("id", Integer.toString(group_id));
    	List<Group> list = adapter.query2List(paramMap, Group.class);
    	// First row matching the id, or null when the query yields null or an empty list.
    	return (list != null && ! list.isEmpty()) ? list.get(0) : null;
    }
}
