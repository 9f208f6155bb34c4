package com.alveza.datashire.utility;

/**
 * A timer task entry kept in CommonConsts.timerTaskMap; nothing in the server reads or writes its members.
 */
public class TaskUtils {
}
