/*
 * Serves settings read from the classpath resource /config/MailServer.properties, loaded lazily on
 * the first getProperty call, and keeps a process-wide map from task ids to arbitrary objects, all
 * through static methods.
 */
package com.alveza.report.global;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class Global {
    
    /**
     * Stays null until the first lookup triggers loadProps; after that the same instance answers
     * every call.
     */
    private static Properties prop = null;

    public static String getProperty(String key) {
        if (prop == null) {
            loadProps();
        }
        return prop.getProperty(key);
    }

    public static String getProperty(String key, String defaults) {
        if (prop == null) {
            loadProps();
        }
        return prop.getProperty(key, defaults);
    }

    private static void loadProps() {
        InputStream propIn = Global.class.getResourceAsStream("/config/MailServer.properties");
        // Assigned before loading, so if reading fails the empty Properties remains and lookups
        // return null or the given default.
        prop = new Properties();

        try {
            prop.load(propIn);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            propIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 用于缓存任务的map
    private static Map<String, Object> taskForTokenMap = new ConcurrentHashMap<String, Object>();

    public static void pushTask2Map(String taskId, Object obj) {
        taskForTokenMap.put(taskId, obj);
    }

    public static void removeTask2Map(String taskId) {
        taskForTokenMap.remove(taskId);
    }

    public static Object getTask2Map(String taskId) {
        return taskForTokenMap.get(taskId);
    }
}
