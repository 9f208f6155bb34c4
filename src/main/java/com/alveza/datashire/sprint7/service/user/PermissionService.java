/*
 * Maintains teams, groups, roles, users and their privileges and answers every call with a JSON
 * string built by JsonUtil. Teams, groups and roles go through the generic add and update helpers,
 * which open a session of the default data manager, and update merges the request's fields over
 * the stored row. Users are written through the Spring-injected server UserService but listed
 * through the subservice UserService. Privileges are read by privilegeTree, which folds a party's
 * rows into one node per resource with a view, update and execute child each; setPrivilege
 * replaces all of a party's rows and answers with that same tree.
 */
package com.alveza.datashire.sprint7.service.user;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.Group;
import com.alveza.datashire.entity.Role;
import com.alveza.datashire.entity.Team;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.model.User;
import com.alveza.datashire.sprint7.service.user.subservice.UserService;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Teams, groups, roles, users and privileges (command group 1060) over the DS_SYS_TEAM, DS_SYS_GROUP,
 * DS_SYS_ROLE, DS_SYS_USER and DS_SYS_PRIVILEGE tables. Each reply is {code, info, type}; info holds the
 * shape named in IPermissionService.
 * <p>
 * A privilege row grants a party (party_type U user, R role, G group) the actions on one resource
 * (entity_type_id = a DSObjectType value, entity_id; repository_id when the resource is a repository):
 * action 1 view (can_view), 2 update (can_update), 3 execute (can_execute). A user's privileges
 * include those of its role.
 */
@Service
public class PermissionService implements IPermissionService {
    private static final Logger logger = LoggerFactory.getLogger(PermissionService.class);

    /**
     * Parallel to ACTION_COLUMNS: index a is action id a + 1, so both arrays must keep the same
     * order, and setPrivilege writes acts[0..2] by position, so each must keep exactly three
     * entries.
     */
    private static final String[] ACTIONS = {"view", "update", "execute"};
    private static final String[] ACTION_COLUMNS = {"can_view", "can_update", "can_execute"};

    @Autowired
    private com.alveza.datashire.server.service.UserService userService;

    // ---------------------------------------------------------------- teams

    @Override
    public String getAllTeams() {
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        // No session is opened around this read, unlike the write helpers below.
        List<Team> teams = adapter.query2List("SELECT * FROM DS_SYS_TEAM ORDER BY id", null, Team.class);
        return JsonUtil.toJsonString(teams, DSObjectType.TEAM, MessageCode.SUCCESS);
    }

    @Override
    public String addTeam(String team_str) {
        return add(team_str, Team.class, DSObjectType.TEAM);
    }

    @Override
    public String updateTeam(String team_str) {
        return update(team_str, Team.class, DSObjectType.TEAM);
    }

    // ---------------------------------------------------------------- groups and roles

    @Override
    public String addGroup(String reqjo) {
        return add(reqjo, Group.class, DSObjectType.GROUP);
    }

    @Override
    public String updateGroup(String reqjo) {
        return update(reqjo, Group.class, DSObjectType.GROUP);
    }

    @Override
    public String addRole(String reqjo) {
        return add(reqjo, Role.class, DSObjectType.ROLE);
    }

    @Override
    public String updateRole(String reqjo) {
        return update(reqjo, Role.class, DSObjectType.ROLE);
    }

    /** Inserts the entity read from the JSON; the reply holds it with its new id. */
    private <T> String add(String json, Class<T> c, DSObjectType type) {
        T entity;
        try {
            // A body that fastjson cannot parse into the class throws, and that is answered with
            // DESERIALIZATION_FAILED.
            entity = JSON.parseObject(json, c);
        } catch (RuntimeException e) {
            logger.error("add " + type + ": " + json, e);
            return JsonUtil.toJsonString(null, type, MessageCode.DESERIALIZATION_FAILED);
        }
        if (entity == null) {
            return JsonUtil.toJsonString(null, type, MessageCode.DESERIALIZATION_FAILED);
        }
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        MessageCode code = MessageCode.SUCCESS;
        adapter.openSession();
        try {
            adapter.insert2(entity);
        } catch (SQLException e) {
            code = MessageCode.SQL_ERROR;
            // The entity is not returned on failure; the final line sends null with SQL_ERROR.
            rollback(adapter);
            logger.error("add " + type + ": " + json, e);
        } finally {
            adapter.closeSession();
        }
        return JsonUtil.toJsonString(code == MessageCode.SUCCESS ? entity : null, type, code);
    }

    /** Overlays the JSON's fields on the stored row with its id and saves it; the reply holds the row. */
    private <T> String update(String json, Class<T> c, DSObjectType type) {
        JSONObject req;
        try {
            req = JSON.parseObject(json);
        } catch (RuntimeException e) {
            logger.error("update " + type + ": " + json, e);
            return JsonUtil.toJsonString(null, type, MessageCode.DESERIALIZATION_FAILED);
        }
        // A missing body and a missing id both give ERR_ID_NULL, before any session is opened.
        if (req == null || req.getInteger("id") == null) {
            return JsonUtil.toJsonString(null, type, MessageCode.ERR_ID_NULL);
        }
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        MessageCode code = MessageCode.SUCCESS;
        T entity = null;
        adapter.openSession();
        try {
            Map<String, Object> where = new HashMap<String, Object>();
            where.put("id", req.getInteger("id"));
            T stored = adapter.query2Object(true, where, c);
            if (stored == null) {
                // No row with that id means no write at all, and the reply carries a null entity.
                code = MessageCode.UPDATE_NOTEXISTS;
            } else {
                // Any field absent from the request keeps its stored value, so a client can send
                // only the id and the fields it changes.
                entity = merge(stored, req, c);
                adapter.update2(entity);
            }
        } catch (SQLException e) {
            code = MessageCode.SQL_ERROR;
            entity = null;
            rollback(adapter);
            logger.error("update " + type + ": " + json, e);
        } finally {
            adapter.closeSession();
        }
        return JsonUtil.toJsonString(entity, type, code);
    }

    private static <T> T merge(T stored, JSONObject req, Class<T> c) {
        // The stored object is turned into a JSONObject, the request's keys overwrite matching
        // keys, and the result is converted back to the class; for example a stored {id:4,
        // name:"a", remark:"x"} with a request {id:4, name:"b"} becomes {id:4, name:"b",
        // remark:"x"}.
        JSONObject all = (JSONObject) JSON.toJSON(stored);
        all.putAll(req);
        return all.toJavaObject(c);
    }

    private static void rollback(IRelationalDataManager adapter) {
        try {
            // A failed rollback is only logged, so the caller still returns its own error code.
            adapter.rollback();
        } catch (SQLException e1) {
            logger.error("rollback err!", e1);
        }
    }

    // ---------------------------------------------------------------- users

    @Override
    public String addUser(String reqjo) {
        User user;
        try {
            user = JSON.parseObject(reqjo, User.class);
        } catch (RuntimeException e) {
            logger.error("addUser: " + reqjo, e);
            return JsonUtil.toJsonString(null, DSObjectType.USER, MessageCode.DESERIALIZATION_FAILED);
        }
        if (user == null) {
            return JsonUtil.toJsonString(null, DSObjectType.USER, MessageCode.DESERIALIZATION_FAILED);
        }
        try {
            // The server UserService reports rows written; zero gives INSERT_ERROR, and a thrown
            // RuntimeException gives SQL_ERROR.
            int n = userService.save(user);
            return JsonUtil.toJsonString(n > 0 ? user : null, DSObjectType.USER,
                    n > 0 ? MessageCode.SUCCESS : MessageCode.INSERT_ERROR);
        } catch (RuntimeException e) {
            logger.error("addUser: " + reqjo, e);
            return JsonUtil.toJsonString(null, DSObjectType.USER, MessageCode.SQL_ERROR);
        }
    }

    @Override
    public String updateUser(String reqjo) {
        JSONObject req;
        try {
            req = JSON.parseObject(reqjo);
        } catch (RuntimeException e) {
            logger.error("updateUser: " + reqjo, e);
            return JsonUtil.toJsonString(null, DSObjectType.USER, MessageCode.DESERIALIZATION_FAILED);
        }
        if (req == null || req.getInteger("id") == null) {
            return JsonUtil.toJsonString(null, DSObjectType.USER, MessageCode.ERR_ID_NULL);
        }
        try {
            User stored = userService.getUserById(req.getInteger("id"));
            if (stored == null) {
                return JsonUtil.toJsonString(null, DSObjectType.USER, MessageCode.UPDATE_NOTEXISTS);
            }
            // Same overlay as for teams: the fields the request leaves out keep the stored user's
            // values.
            User user = merge(stored, req, User.class);
            int n = userService.update(user);
            return JsonUtil.toJsonString(n > 0 ? user : null, DSObjectType.USER,
                    n > 0 ? MessageCode.SUCCESS : MessageCode.UPDATE_ERROR);
        } catch (RuntimeException e) {
            logger.error("updateUser: " + reqjo, e);
            return JsonUtil.toJsonString(null, DSObjectType.USER, MessageCode.SQL_ERROR);
        }
    }

    @Override
    public String getUsersByTeamId(String teamid) {
        // The team id may come as a number, a quoted string, or an object with any of these keys,
        // checked in this order.
        Integer id = parseId(teamid, "team_id", "teamid", "TeamId", "id");
        if (id == null) {
            return JsonUtil.toJsonString(null, DSObjectType.USER, MessageCode.ERR_ID_NULL);
        }
        // The subservice UserService is used here, not the injected server-side one.
        List<User> users = new UserService().getAllByTeamId(id);
        return JsonUtil.toJsonString(users, DSObjectType.USER, MessageCode.SUCCESS);
    }

    @Override
    public String getAllUsers() {
        List<User> users = new UserService().getAll();
        return JsonUtil.toJsonString(users, DSObjectType.USER, MessageCode.SUCCESS);
    }

    // ---------------------------------------------------------------- privileges

    @Override
    public String getUserPrivilege(String user_id) {
        // Party type U also pulls in the rows of the user's role, see privilegeTree.
        return privileges("U", parseId(user_id, "user_id", "id"));
    }

    @Override
    public String getRolePrivilege(String role_id) {
        return privileges("R", parseId(role_id, "role_id", "id"));
    }

    @Override
    public String getGroupPrivilege(String group_id) {
        return privileges("G", parseId(group_id, "group_id", "id"));
    }

    private String privileges(String partyType, Integer partyId) {
        if (partyId == null) {
            // An id that parseId cannot read gives ERR_ID_NULL without any query.
            return JsonUtil.toJsonString(null, DSObjectType.PRIVILEGE, MessageCode.ERR_ID_NULL);
        }
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        try {
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("privileges", privilegeTree(adapter, partyType, partyId));
            return JsonUtil.toJsonString(info, DSObjectType.PRIVILEGE, MessageCode.SUCCESS);
        } catch (SQLException e) {
            logger.error("privileges of " + partyType + partyId, e);
            return JsonUtil.toJsonString(null, DSObjectType.PRIVILEGE, MessageCode.SQL_ERROR);
        }
    }

    /**
     * One node per repository, then one per other resource the party holds a row for:
     * {id, type, label, children:[{id: action, label, access: column, allow}]}.
     */
    private static List<Map<String, Object>> privilegeTree(IRelationalDataManager adapter, String partyType,
                                                           int partyId) throws SQLException {
        List<Object> params = new ArrayList<Object>();
        params.add(partyType);
        params.add(partyId);
        String sql = "SELECT * FROM DS_SYS_PRIVILEGE WHERE party_type=? AND party_id=?";
        // Only type U widens the query; R and G read just their own rows.
        if ("U".equals(partyType)) {
            // a user holds its own rows and those of its role
            sql = "SELECT * FROM DS_SYS_PRIVILEGE WHERE (party_type=? AND party_id=?)"
                    + " OR (party_type='R' AND party_id=(SELECT role_id FROM DS_SYS_USER WHERE id=?))";
            // The user id is bound a second time, for the role_id subquery.
            params.add(partyId);
        }
        List<Map<String, Object>> rows = adapter.query2List(true, sql + " ORDER BY id", params);
        Map<String, Map<String, Object>> byResource = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            // Row keys are read in upper case; the resource key is "entity type:entity id", so one
            // resource given both to the user and to its role shares one key.
            String key = toInt(row.get("ENTITY_TYPE_ID")) + ":" + toInt(row.get("ENTITY_ID"));
            Map<String, Object> had = byResource.get(key);
            // When a key repeats, the later row inherits every flag that the earlier row had true
            // before it replaces it, so the stored row holds the OR of all of them; for example a
            // user row with only can_view and a role row with only can_update give can_view and
            // can_update both allowed.
            for (int a = 0; had != null && a < ACTION_COLUMNS.length; a++) {
                if (Boolean.TRUE.equals(had.get(ACTION_COLUMNS[a].toUpperCase()))) {
                    row.put(ACTION_COLUMNS[a].toUpperCase(), Boolean.TRUE);
                }
            }
            byResource.put(key, row);
        }
        List<Map<String, Object>> tree = new ArrayList<Map<String, Object>>();
        int repoType = DSObjectType.REPOSITORY.value();
        // Every repository gets a node, even one the party has no row for; such a node shows all
        // three actions with allow false.
        for (Map<String, Object> repo : adapter.query2List(true, "SELECT id, name FROM DS_SYS_REPOSITORY ORDER BY id", null)) {
            int repoId = toInt(repo.get("ID"));
            // Removing the repository's row here keeps it out of the second loop, so no repository
            // is listed twice.
            Map<String, Object> row = byResource.remove(repoType + ":" + repoId);
            tree.add(node(repoId, repoType, String.valueOf(repo.get("NAME")), row));
        }
        for (Map<String, Object> row : byResource.values()) {
            int type = toInt(row.get("ENTITY_TYPE_ID"));
            int id = toInt(row.get("ENTITY_ID"));
            DSObjectType t = DSObjectType.parse(type);
            // Other resources are labelled with the DSObjectType name and id, or with the bare
            // type number when parse returns null.
            tree.add(node(id, type, (t == null ? String.valueOf(type) : t.name()) + " " + id, row));
        }
        return tree;
    }

    private static Map<String, Object> node(int id, int type, String label, Map<String, Object> row) {
        Map<String, Object> node = new LinkedHashMap<String, Object>();
        node.put("id", id);
        node.put("type", type);
        node.put("label", label);
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        for (int a = 0; a < ACTIONS.length; a++) {
            Map<String, Object> child = new LinkedHashMap<String, Object>();
            // Child ids 1, 2, 3 match the action ids that setPrivilege accepts.
            child.put("id", a + 1);
            child.put("label", ACTIONS[a]);
            child.put("access", ACTION_COLUMNS[a]);
            // allow is true only for a Boolean TRUE in the upper-case column; a missing row or any
            // other value counts as not allowed.
            child.put("allow", row != null && Boolean.TRUE.equals(row.get(ACTION_COLUMNS[a].toUpperCase())));
            children.add(child);
        }
        node.put("children", children);
        return node;
    }

    /**
     * Replaces the party's privileges with those listed: one row per resource, with the actions named
     * for it. The reply holds the party's privilege tree as get*Privilege gives it.
     */
    @Override
    public String setPrivilege(String reqjo) {
        JSONObject req;
        try {
            req = JSON.parseObject(reqjo);
        } catch (RuntimeException e) {
            logger.error("setPrivilege: " + reqjo, e);
            return JsonUtil.toJsonString(null, DSObjectType.PRIVILEGE, MessageCode.DESERIALIZATION_FAILED);
        }
        if (req == null || req.getInteger("party_id") == null || req.getString("party_type") == null) {
            return JsonUtil.toJsonString(null, DSObjectType.PRIVILEGE, MessageCode.ERR_ID_NULL);
        }
        // The party type is trimmed and upper-cased, so "u" is stored as "U" and the reply tree
        // then includes the role's rows.
        String partyType = req.getString("party_type").trim().toUpperCase();
        int partyId = req.getIntValue("party_id");

        // resource "type:id" -> granted actions
        Map<String, boolean[]> grants = new LinkedHashMap<String, boolean[]>();
        // The list is read from "privilege" and, when that key is absent, from "privileges"; with
        // neither, the party ends up with no rows at all.
        JSONArray list = req.getJSONArray("privilege");
        if (list == null) {
            list = req.getJSONArray("privileges");
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject p = list.getJSONObject(i);
                // Entries with the same type and id share a key; a missing resource_type means a
                // repository and a missing resource_id reads as 0.
                String key = resourceType(p.get("resource_type")) + ":" + p.getIntValue("resource_id");
                boolean[] acts = grants.get(key);
                if (acts == null) {
                    acts = new boolean[ACTIONS.length];
                    grants.put(key, acts);
                }
                // Two entries for resource_id 3 with action_id "view" and 2 give one key with
                // {true, true, false}; an action outside 1 to 3 still creates the key, which is
                // then stored with no action allowed.
                int a = action(p.get("action_id"));
                if (a >= 1 && a <= ACTIONS.length) {
                    acts[a - 1] = true;
                }
            }
        }

        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        adapter.openSession();
        try {
            List<Object> params = new ArrayList<Object>();
            params.add(partyType);
            params.add(partyId);
            // All of the party's existing rows are deleted first, so any resource left out of the
            // request loses its privileges.
            adapter.execute("DELETE FROM DS_SYS_PRIVILEGE WHERE party_type=? AND party_id=?", params);
            for (Map.Entry<String, boolean[]> e : grants.entrySet()) {
                int type = Integer.parseInt(e.getKey().split(":")[0]);
                int id = Integer.parseInt(e.getKey().split(":")[1]);
                boolean[] acts = e.getValue();
                List<Object> row = new ArrayList<Object>();
                row.add(partyId);
                row.add(partyType);
                // repository_id is set only for repository resources; every other resource stores
                // 0.
                row.add(type == DSObjectType.REPOSITORY.value() ? id : 0);
                row.add(type);
                row.add(id);
                row.add(acts[0]);
                row.add(acts[1]);
                row.add(acts[2]);
                adapter.execute("INSERT INTO DS_SYS_PRIVILEGE (party_id, party_type, repository_id, entity_type_id, entity_id,"
                        + " can_view, can_update, can_execute) VALUES (?,?,?,?,?,?,?,?)", row);
            }
            Map<String, Object> info = new HashMap<String, Object>();
            // The tree is read in the same session before it is closed, so it shows the rows just
            // written.
            info.put("privileges", privilegeTree(adapter, partyType, partyId));
            return JsonUtil.toJsonString(info, DSObjectType.PRIVILEGE, MessageCode.SUCCESS);
        } catch (SQLException | RuntimeException e) {
            rollback(adapter);
            logger.error("setPrivilege: " + reqjo, e);
            return JsonUtil.toJsonString(null, DSObjectType.PRIVILEGE, MessageCode.SQL_ERROR);
        } finally {
            adapter.closeSession();
        }
    }

    /** A resource type given as a DSObjectType value or name; a missing one is a repository. */
    private static int resourceType(Object v) {
        if (v == null || String.valueOf(v).trim().isEmpty()) {
            return DSObjectType.REPOSITORY.value();
        }
        String s = String.valueOf(v).trim();
        try {
            // A numeric string is taken as the type value itself; anything else is upper-cased and
            // looked up by DSObjectType name.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return DSObjectType.parse(s.toUpperCase()).value();
        }
    }

    /** An action given as 1/2/3 or view/update/execute (or the column name). */
    private static int action(Object v) {
        if (v == null) {
            return 0;
        }
        // Matching is case-insensitive, so "View", "can_view" and "1" all give action 1; an
        // unknown word gives 0, which the caller ignores.
        String s = String.valueOf(v).trim().toLowerCase();
        for (int a = 0; a < ACTIONS.length; a++) {
            if (s.equals(ACTIONS[a]) || s.equals(ACTION_COLUMNS[a])) {
                return a + 1;
            }
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int toInt(Object v) {
        // Accepts a Number or its string form; null counts as 0, and a non-numeric string throws
        // NumberFormatException.
        return v == null ? 0 : (v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v).trim()));
    }

    /** An id sent as a bare number, a JSON string, or an object holding one of the keys. */
    private static Integer parseId(String body, String... keys) {
        if (body == null || body.trim().isEmpty()) {
            return null;
        }
        String s = body.trim();
        try {
            // For an object the first listed key with a non-null value wins; for example
            // {"id":3,"user_id":7} with keys user_id, id gives 7.
            if (s.startsWith("{")) {
                JSONObject o = JSON.parseObject(s);
                for (String k : keys) {
                    if (o.get(k) != null) {
                        return o.getInteger(k);
                    }
                }
                return null;
            }
            if (s.startsWith("\"")) {
                // A JSON string such as "\"12\"" is unquoted first and then read as 12.
                s = JSON.parseObject(s, String.class).trim();
            }
            return Integer.valueOf(s);
        } catch (RuntimeException e) {
            logger.error("not an id: " + body, e);
            return null;
        }
    }
}
