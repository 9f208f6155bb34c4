package com.alveza.datashire.sprint7.service.user;

/**
 * Requests and replies are JSON strings, as login's doc shows.
 */
public interface ILoginService {
	
    /**
     * 登录验证
     * @param reqjo {user_name: ?, password: ?}
     * @return {status: true/false, message: ...}
     */
	public String login(String reqjo);

    public String logout();
	
}
