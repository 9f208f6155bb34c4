/*
 * Holds process-wide settings and shared state in static fields: database settings read from
 * SysConf when the class loads, fixed socket protocol constants, a pool for validation tasks, and
 * maps of timers and schedules keyed by string. getProperty loads config/config.properties lazily
 * into a cached Properties object, and each reload also refreshes two database fields. A pair of
 * counters per thread records connections opened and closed, so checkDBSourceState can report the
 * difference. Validation tasks reach the pool through addValidationTask, which checks two switches
 * first.
 */
package com.alveza.datashire.utility;

import cn.com.jsoft.jframe.utils.ValidateUtils;

import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.validator.SquidValidationTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.logging.InternalLogLevel;
import org.springframework.context.ApplicationContext;

/**
 * HSQL_SYS_DB_TYPE falls back to the HSQLDB type value when its setting is blank, and a
 * non-numeric setting makes Integer.parseInt throw while the class loads. HSQL_HOST is joined from
 * the address and the name only once, at class load. THREAD_POOL has an unbounded queue, so it
 * never grows past its single core thread and validation tasks run one at a time in submission
 * order. PACKET_TOKEN_LENGTH follows the length of DEFAULT_EMPTY_TOKEN, so changing that constant
 * changes the header layout.
 */
public class CommonConsts {
    /**
     * 配置文件操作组件
     */
    private static Properties prop = null;
    /**
     * 配置文件最后更新时间
     */
    private static long configLastModifyDate = 0;
    /**
     * HsqlDB数据库路径
     */
    public static String HSQL_DB_PATH;
    /** 系统默认 数据库类型 */
    public static Integer HSQL_SYS_DB_TYPE = ValidateUtils.isEmpty(SysConf.getValue("HSQL_SYS_DB_TYPE")) ? DataBaseType.HSQLDB.value() : Integer.parseInt(SysConf.getValue("HSQL_SYS_DB_TYPE"));
    /** 系统默认 timeSeries HsqlDB数据库名称*/
    public static String HSQL_SYS_DB_NAME=SysConf.getValue("HsqlDB_SysName");
    /** 系统默认 timeSeries HsqlDB服务地址*/
    public static String HSQL_HOST_ADDRESS=SysConf.getValue("Hsql_Host_Address");
    /** 系统默认 timeSeries HsqlDB地址*/
    public static String HSQL_HOST = HSQL_HOST_ADDRESS + HSQL_SYS_DB_NAME;
    /** 系统默认 repository HsqlDB用户名 */
    public final static String HSQL_USER_NAME=SysConf.getValue("HSQL_USER_NAME");
    /** 系统默认 repository HsqlDB密码 */
    public final static String HSQL_PASSWORD=SysConf.getValue("HSQL_PASSWORD");
    /** 系统默认 Repository初始化SQL语句 */
    public static final String Repository_SQL_PATH = System.getProperty("user.dir")+"/config/ds-hsql-repository.sql";
    /** 系统版本号 */
    public static String VERSION;

    /** 管理员名称 */
    public static final String SuperUserName = "superuser";
    /** 管理员密码 */
    public static String SuperUserPwd = "111111";
    /** 默认用户密码 */
    public static final String DEFAULT_USER_PASSWORD = "111111";
    /** 时间限制 */
    public static String LimitedTime = "2099-01-01";
    /** 最大squid数 squid数量不能超过此数*/
    public static int MaxSquidCount = 99999;
    /** 每页最大显示条数  */
    public static final int MaxPageSize = 1000;
    /** 每页最小显示条数  */
    public static final int MinPageSize = 1;
	/** yyyy-MM-dd HH:mm:ss */
	public final static DateFormat FORMAT_TIMESTAMP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** HH:mm:ss */
	public final static DateFormat FORMAT_TIME= new SimpleDateFormat("HH:mm:ss");
	/** yyyy-MM-dd */
	public final static DateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
    /** 自增长列 */
    public static final String AutoIncrementColumn = "自增长列(AutoIncrementColumn)";
    /** socket通讯-日志记录级别 */
    public static final InternalLogLevel SOCKET_LOG_LEVEL = InternalLogLevel.DEBUG;
    /** socket通讯-默认空Token */
    public static final String DEFAULT_EMPTY_TOKEN = "00000000000000000000000000000000";
    /** socket通讯-默认空Key */
    public static final String DEFAULT_EMPTY_KEY = "000000000000000000000000000000000000";
    /** socket通讯-心跳包ID */
    public static final String CMD_ID_HEARTBEAT = "9999";
    /** socket通讯-消息气泡包ID */
    public static final String CMD_ID_MESSAGE_BUBBLE = "9001";
    /** socket通讯-编码 */
    public static final String Socket_Character_Encoding = "UTF-8";
    /**
     * 分页-分表过滤器
     */
    public static final Map<Integer, Set<Integer>> SPLIT_COLUMN_FILTER = new HashMap<Integer, Set<Integer>>();
    /**
     * 执行验证任务线程池
     */
    public static ExecutorService THREAD_POOL = new ThreadPoolExecutor(1, 10, 10000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /** 开启squid 验证任务控制开关 true   执行验证任务 false  不执行验证任务 */
    public static Boolean executeValidationTaskFlag = true;
    /** 开启主动推送消息气泡功能 */
    public static Boolean executePushMessageBubbleFlag = false;

    /** 心跳-分析数据包规则-Data区长度 */
    public static final int PACKET_DATA_LENGTH = 24;
    /** 心跳-分析数据包规则-Key区长度 */
    public static final int PACKET_KEY_LENGTH = 36;
    /** 心跳-分析数据包规则-Token区长度 */
    public static final int PACKET_TOKEN_LENGTH = DEFAULT_EMPTY_TOKEN.length();
    /** 心跳-分析数据包规则-包头总长度 */
    public static final int PACKET_HEADER_LENGTH = 80;

    /**
     * Shared mutable registries keyed by string, all plain HashMaps. Nothing in this class touches
     * them after it creates them.
     */
    public static Map<String, Timer> squidflowTimer = new HashMap<String, Timer>();
    public static Map<String, TaskUtils> timerTaskMap = new HashMap<String, TaskUtils>();
    public static Map<String, Timer> squidTimer = new HashMap<String, Timer>();
    public static Map<String, Boolean> stopTimer = new HashMap<String, Boolean>();
    public static Map<String, String> scheduleMap = new HashMap<String, String>();
    public static Map<String, String> scheduleToKenMap = new HashMap<String, String>();
    public static Map<String, Integer> scheduleTimeMap = new HashMap<String, Integer>();
    public static String DEFAULT_COLUMN_NAME = "col_";
    public static ApplicationContext application_Context = null;
    /** 云端通讯-Socket-session超时时间*/
    public static final int CLOUD_TIME_OUT = 300000;
    public static final int MAX_USER = 100;

    /**
     * 判断Token是否合法
     * 
     * @param token
     * @return true 合法/false 非法
     */
    public static boolean isValidToken(String token) {
        // Surrounding spaces are trimmed before the length check, so a 32-character token padded
        // with spaces is still accepted. A null token returns false.
        return token != null && token.trim().length() == 32;
    }

    /**
     * 读取系统配置文件
     */
    private static void refreshProperties() {
        InputStream in = null;
        try {
            // getResource returns null when the file is not on the classpath, and the
            // NullPointerException that follows lands in the catch below.
            File configFile = new File(Thread.currentThread().getContextClassLoader().getResource("config/config.properties").getFile());
            System.err.println("配置文件路径:" + configFile);
            if (configFile.exists()) {
                // The file is reloaded only when its timestamp differs from the cached one. The
                // cache starts at 0, so the first call always loads.
                if (configFile.lastModified() != configLastModifyDate) {
                    System.err.println("读取系统配置:" + configFile);
                    in = new FileInputStream(configFile);
                    prop = new Properties();
                    prop.load(in);
                    in.close();
                    configLastModifyDate = configFile.lastModified();
                    // The reload also refreshes HSQL_DB_PATH and HSQL_SYS_DB_NAME, but it does not
                    // recompute HSQL_HOST.
                    setGlobalParam(prop);
                    for (Object key : prop.keySet()) {
                        System.err.println(key + "=" + prop.getProperty((String) key));
                    }
                }
            }
        } catch (Exception e) {
            // Every failure is only printed. If load throws, prop already points at the new,
            // possibly partial Properties, and configLastModifyDate keeps its old value, so the
            // next call tries again.
            System.err.println("刷新属性文件失败：" + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 记录当前DB状态 */
    private static ThreadLocal tsDBConnectionState=new ThreadLocal<DBSourceState>();
    /** 初始化DB状态 */
    public static void initDBSourceState(){
        // Replaces this thread's counters with fresh zeros, discarding any earlier counts.
        tsDBConnectionState.set(new DBSourceState());
    }
    /** 注意： 结果大于0表示有可能没有关闭所有的connection */
    public static int checkDBSourceState(){
        // Reads the thread-local value directly instead of through getOrGenState. A thread must
        // first call initDBSourceState or one of the inc methods, or this throws
        // NullPointerException. Example: 3 connections opened and 2 closed returns 1.
        return ((DBSourceState)tsDBConnectionState.get()).getConnectionNumber()
            - ((DBSourceState)tsDBConnectionState.get()).getCloseNumber();
    }
    /**
     * Creates the counters on this thread's first use, so the inc and get methods work without
     * initDBSourceState.
     */
    private static DBSourceState getOrGenState() {
        DBSourceState dbSourceState = (DBSourceState)tsDBConnectionState.get();
        if (dbSourceState == null) {
            dbSourceState = new DBSourceState();
            tsDBConnectionState.set(dbSourceState);
        }
        return dbSourceState;
    }
    public static void incConnectionNumber(){
        DBSourceState dbSourceState = getOrGenState();
        // The read and the write happen on the current thread's own counters, so no locking is
        // needed between threads.
        dbSourceState.setConnectionNumber(dbSourceState.getConnectionNumber()+1);
    }
    public static int getConnectionNumber(){
        return getOrGenState().getConnectionNumber();
    }
    public static int getCloseNumber(){
        return getOrGenState().getCloseNumber();
    }
    public static void incCloseNumber(){
        DBSourceState dbSourceState = getOrGenState();
        dbSourceState.setCloseNumber(dbSourceState.getCloseNumber()+1);
    }

    /**
     * Mutable counter holder. Each thread gets its own instance through the ThreadLocal.
     */
    private static class DBSourceState{
        private int connectionNumber= 0;
        private int closeNumber=0;
        public int getConnectionNumber() {
            return connectionNumber;
        }
        public void setConnectionNumber(int connectionNumber) {
            this.connectionNumber = connectionNumber;
        }
        public int getCloseNumber() {
            return closeNumber;
        }
        public void setCloseNumber(int closeNumber) {
            this.closeNumber = closeNumber;
        }
    }

    /**
     * 设置全局参数
     * 
     * @param prop
     */
    private static void setGlobalParam(Properties prop) {
        // Both values are read from SysConf rather than from the Properties argument.
        HSQL_DB_PATH = SysConf.getValue("HsqlDB_Path");
        HSQL_SYS_DB_NAME = SysConf.getValue("HsqlDB_SysName");
    }

    /**
     * 获得指定参数名的值
     * 
     * @param key
     *            参数名
     * @return
     */
    public static String getProperty(String key) {
        // Loads once on first use; later edits to the file are not re-read here. If that load
        // fails, prop stays null and null is returned.
        if (prop == null) {
            refreshProperties();
        }
        return prop == null ? null : prop.getProperty(key);
    }

    /**
     * 实体验证任务，向线程池添加验证任务
     * 
     * @param task
     */
    public static void addValidationTask(SquidValidationTask task) {
        // parseBoolean yields false for a missing setting or any text other than "true" in any
        // letter case. A task therefore runs only if both the setting and the static flag are
        // true; otherwise it is silently dropped.
        boolean isPush = Boolean.parseBoolean(SysConf.getValue("executeValidationTaskFlag"));
        if (executeValidationTaskFlag && isPush) {
            THREAD_POOL.execute(task);
        }
    }
}
