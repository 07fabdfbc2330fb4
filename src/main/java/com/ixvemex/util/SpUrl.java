/*
 * Holds a single public static, non-final string field set to "alarmlog".
 */
package com.ixvemex.util;

public class SpUrl {
	public static String ALARMLOG_URL = "alarmlog";
}
