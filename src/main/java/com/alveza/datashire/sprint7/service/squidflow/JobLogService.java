/*
 * Stops the pushing of running logs by cancelling timers held in shared static maps of
 * CommonConsts, keyed either by a client token or by "token&taskId". Under a lock it takes each
 * key's flow and squid timers out of their maps and cancels them, drops the key's timer task, and
 * records the key as stopped.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.utility.CommonConsts;

import java.util.Timer;

import org.apache.log4j.Logger;

/**
 * Stops the timers that push the running logs of a scheduled job to a client.
 */
public class JobLogService {

    private static Logger logger = Logger.getLogger(JobLogService.class);

    private String token;

    public JobLogService() {
    }

    /**
     * The no-argument constructor leaves token null, and stopRunningLogs() then does nothing.
     */
    public JobLogService(String token) {
        this.token = token;
    }

    /** Stops the log timers of one task of the client (key "token&taskId"). */
    public void stopRunningLogs(String token, String taskId) {
        // The key joins token and task id with '&', for example token "t1" and task "9" give
        // "t1&9"; it must match the key under which the timers were stored.
        stop(token + "&" + taskId);
    }

    /** Stops the log timers kept under this service's token. */
    public void stopRunningLogs() {
        stop(token);
    }

    /** Cancels the flow and squid timers held under the key and marks it stopped in stopTimer. */
    private void stop(String key) {
        if (key == null) {
            return;
        }
        // All four shared maps are changed while holding the stopTimer lock, so code that locks
        // the same object sees the removal and the stop flag together.
        synchronized (CommonConsts.stopTimer) {
            Timer timer = CommonConsts.squidflowTimer.remove(key);
            if (timer != null) {
                timer.cancel();
            }
            timer = CommonConsts.squidTimer.remove(key);
            if (timer != null) {
                timer.cancel();
            }
            CommonConsts.timerTaskMap.remove(key);
            // The stopped flag is set even when no timer was found under the key.
            CommonConsts.stopTimer.put(key, true);
        }
        logger.info("停止推送运行日志: " + key);
    }
}
