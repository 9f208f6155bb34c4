package com.alveza.datashire.sprint7.service.user;

/**
 * Every method takes and returns JSON text rather than typed objects.
 */
public interface IPermissionService {
	

    //region team curd service

    /**
     * 
     * @return  团队列表, [ {id: ?, name: ?, ...}, {...}, ...]
     */
    public String getAllTeams();

    /**
     *
     * @param team_str  { name: ?, ....)}
     * @return
     */
    public String addTeam(String team_str);

    /**
     *
     * @param team_str  { id: ?, name: ?, ....)}
     * @return
     */
    public String updateTeam(String team_str);


    //endregion team curd service

    //region group curd service
    public String addGroup(String reqjo);

    public String updateGroup(String reqjo);

    //endregion group curd service


    //region role curd service
    public String addRole(String reqjo);

    public String updateRole(String reqjo);

    //endregion role curd service

    //region user curd service
    public String addUser(String reqjo);

    public String updateUser(String reqjo);

    public String getUsersByTeamId(String teamid);

    public String getAllUsers();
    //endregion user curd service

    /**
     *
     * @param user_id
     * @return {privileges:[{id: ?, label:?, children:[{id: ?, label: ?, access: ?, allow: ?},...]}, ...]}
     */
    public String getUserPrivilege(String user_id);
    /**
     * Role and group ids are passed as strings, like user_id.
     */
    public String getRolePrivilege(String role_id);
    public String getGroupPrivilege(String group_id);


    /**
     *
     * @param reqjo  {party_type: ?, party_id: ?, privilege: [{resource_id, resource_type, action_id},.., {..}]
     * @return
     */
    public String setPrivilege(String reqjo);

}
