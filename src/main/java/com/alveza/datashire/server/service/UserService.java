/*
 * Backs the login flow and user maintenance. The login check reads the stored license key and
 * either sets the shared squid limit from it or computes the remaining trial days. It then lists
 * only the test, dev and prod repositories. Status is reported through the caller's ReturnValue
 * message code instead of exceptions. The user methods pass through to UserDao, and list saves and
 * updates roll back when fewer rows change than users were given.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.server.dao.LicenseDao;
import com.alveza.datashire.server.dao.RepositoryDao;
import com.alveza.datashire.server.dao.ServerParameterDao;
import com.alveza.datashire.server.dao.SquidDao;
import com.alveza.datashire.server.dao.UserDao;
import com.alveza.datashire.server.exception.RollbackException;
import com.alveza.datashire.server.model.Repository;
import com.alveza.datashire.server.model.User;
import com.alveza.datashire.server.utils.SysUtil;
import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.DateTimeUtils;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * user业务逻辑处理类
 */
@Service
public class UserService {
	private static final Logger LOGGER = LoggerFactory.getLogger(UserService.class);

    @Autowired
	private ServerParameterDao serverParameterDao;
	
	@Autowired
    private UserDao userDao;
	
	@Autowired
	private RepositoryDao repositoryDao;
	
	@Autowired
    private LicenseDao licenseDao;

	@Autowired
	private SquidDao squidDao;
	
	/**
	 * 系统登录验证 
	 */
	public Map<String,Object> validateLoginInfo(ReturnValue out){
		Map<String, Object> outputMap = new HashMap<String, Object>();
		java.util.List<Repository> repositories = null;
		try {
			// 从server_parameter读取licecnse。并解码
			String key = serverParameterDao.getLicenseKey();
			// A stored key is decoded into the maximum squid count, kept in the static
			// CommonConsts field shared by the whole server.
			if(StringUtils.isNotNull(key)){
				int squidCnt = SysUtil.decodeLicenseKey(key);
				CommonConsts.MaxSquidCount = squidCnt;
			} else {
				// 计算使用时间
				long time = DateTimeUtils.timeDiff(CommonConsts.LimitedTime, DateTimeUtils.currentDate(), "yyyy-MM-dd");
				if (time <= 0) {
					out.setMessageCode(MessageCode.ERR_LICENSE);
					outputMap.put("SquidCount", CommonConsts.MaxSquidCount);
					return outputMap;
				}
				// Milliseconds are turned into whole days by integer division, so 129600000 ms
				// gives 1 day, not 1.5.
				int days = Integer.parseInt(time / (24 * 60 * 60 * 1000) + "");
				outputMap.put("TryDays", days);
				out.setMessageCode(MessageCode.WARN_LICENSE);
			}
			
			outputMap.put("SquidCount", CommonConsts.MaxSquidCount);
			repositories = repositoryDao.getAllRepository();
			Iterator<Repository> it = repositories.iterator();
			while(it.hasNext()) {
				Repository rs = it.next();
			    // Only repositories named exactly test, dev or prod are kept.
			    if (!rs.getName().equals("test") && !rs.getName().equals("dev") && !rs.getName().equals("prod")) {
			        it.remove();
			    }
			}
			// An empty list after filtering yields ERR_REPOSITORYEMPTY; otherwise the filtered
			// list is returned under RepositoryList.
			if(null == repositories){
				out.setMessageCode(MessageCode.ERR_REPOSITORYLIST);
			}else if(null != repositories && repositories.size()==0){
				out.setMessageCode(MessageCode.ERR_REPOSITORYEMPTY);
			}else{
				outputMap.put("RepositoryList", repositories);
			}
		} catch (Exception e) {
	          // Any failure is reported as ERR_USER_NOT_EXIST, and the map still holds whatever
	          // was put before the failure.
	          out.setMessageCode(MessageCode.ERR_USER_NOT_EXIST);
	          LOGGER.error("用户登录异常", e);
		}
	    return outputMap;
	}
	/**
	* 增加user,成功返回大于0的整数
	*/
	@Transactional(rollbackFor = Exception.class)
	public int save(User user)
	{
		return userDao.save(user);  
	}
	/**
	* 增加多个user，成功返回增加的个数
	*/
	@Transactional(rollbackFor = Exception.class)
	public int saveList(List<User> users)
	{
		int count=0;
		for(User u:users){
			int cnt=userDao.save(u);
			count+=cnt;
		}
		// If any save changed no row, the total falls short of the list size and the exception
		// rolls back every save; e.g. three users with one failed save give 2 < 3. An empty list
		// returns 0.
		if(count<users.size()){
			throw new RollbackException();
		}
		return count;
	}

	/**
	* 根据ID删除user,成功返回大于0的整数
	*/
	@Transactional(rollbackFor = Exception.class)
	public int deleteById(int id)
	{
		return userDao.deleteById(id);  
	}
	
	/**
	* 更新user,成功返回大于0的整数
	*/
	@Transactional(rollbackFor = Exception.class)
	public int update(User user)
	{
		return userDao.update(user);  
	}
	/**
	* 更新多个user，成功返回更新的个数
	*/
	@Transactional(rollbackFor = Exception.class)
	public int updateList(List<User> users)
	{
		int count=0;
		for(User u:users){
			int cnt=userDao.update(u);
			count+=cnt;
		}
		// Same all-or-nothing rule as saveList, applied to updates.
		if(count<users.size()){
			throw new RollbackException();
		}
		return count;  
	}
	/**
	* 登录，返回user
	*/
	public User findByUsernameAndPassword(String username, String password){
		return userDao.findByUsernameAndPassword(username, password); 
	}
	
	public List<User> getAllUser(){
		return userDao.getAllUser();
	}

    public User getUserByName(String loginId) {
        // Lookup by a probe User with only the name set, so findUser is given no other criteria.
        User u = new User();
        u.setUser_name(loginId);
        return userDao.findUser(u);
    }
	
	public User getUserById(int id) {
		// Same probe lookup as getUserByName, with only the id set.
		User u = new User();
		u.setId(id);
		return userDao.findUser(u);
	}

	// 保存license key到数据库中
	public void saveLicenseKey(String key) {
		licenseDao.saveLicenseKey(key);
	}
	
	public Map<String,Object> getSquidCount(ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		try {
			// On an SQL failure the map stays empty and SQL_ERROR is set on the caller's
			// ReturnValue.
			int count = squidDao.getSquidCount();
			outputMap.put("SquidCount",count);
		} catch(Exception e) {
			LOGGER.error("getSquidCount error", e);
			out.setMessageCode(MessageCode.SQL_ERROR);
		}
		
		return outputMap;
    }
}
