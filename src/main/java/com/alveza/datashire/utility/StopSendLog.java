/*
 * Ends the running-log output of a cancelled scheduled job, identified by its token. First it
 * looks up the task id mapped to the token and stops the token-and-task logs. Then it stops the
 * token-only logs. In both cases this happens only when the matching stop-timer flag is present
 * and not true.
 */
package com.alveza.datashire.utility;

import com.alveza.datashire.sprint7.service.squidflow.JobLogService;
import com.alveza.report.global.Global;

import org.apache.log4j.Logger;

public class StopSendLog {

	static Logger logger = Logger
			.getLogger(JobLogService.class);
	
	/**
	 * 取消调度任务时结束日志信息
	 * 
	 * @param strToken
	 *            取消调度时的唯一标识
	 */
	public void stopSendLog(String strToken) {
		
		// The token must map to a non-blank task id before the per-task stop can run.
		if (null != Global.getTask2Map(strToken)
				&& StringUtils.isNotBlank(Global.getTask2Map(strToken)
						.toString())) {
			String taskId = String.valueOf(Global.getTask2Map(strToken));

			// The stop-timer key is the token and task id joined by "&", e.g. "t1&42"; a stored
			// true skips the stop.
			if (null != CommonConsts.stopTimer.get(strToken + "&" + taskId)
					&& StringUtils.isNotBlank(CommonConsts.stopTimer.get(
							strToken + "&" + taskId).toString())
					&& true != CommonConsts.stopTimer.get(
							strToken + "&" + taskId)) {
				new JobLogService().stopRunningLogs(strToken, taskId);
			}
		}
		logger.info("调用所有取消调度任务的任务 tokey:"+strToken);
		// Separate check on the token-only key, so both log streams can be ended by one call.
		if (null != CommonConsts.stopTimer.get(strToken)
				&& StringUtils.isNotBlank(CommonConsts.stopTimer.get(strToken)
						.toString())
				&& true != CommonConsts.stopTimer.get(strToken)) {
			new JobLogService(strToken).stopRunningLogs();
		}
	}
}
