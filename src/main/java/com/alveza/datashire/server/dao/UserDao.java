package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.User;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface UserDao {

	/**
	 * 根据用户名、密码查找用户
	 * @param user
	 * @return
	 */
	public User findUser(@Param("user") User user);

	/**
	 * 根据用户名、密码查找用户
	 * @param username
	 * @param password
     * @return
     */
	public User findByUsernameAndPassword(@Param("username") String username, @Param("password") String password);

	/**
	 * 获取所有的用户信息
	 */
	public List<User> getAllUser();

	/**
	 * 保存新增的用户信息
	 * @param user
	 * @return
	 */
	public int save(@Param("user") User user);
	
	/**
	 * 根据ID删除用户
	 * @param id
	 * @return
	 */
	public int deleteById(@Param("id") int id);
	
	/**
	 * 更新用户信息
	 * @param user
	 * @return
	 */
	public int update(@Param("user") User user);

}
