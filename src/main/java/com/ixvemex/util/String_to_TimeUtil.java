/*
 * Converts a colon-separated string such as "2:30" to first part times 60 plus second part, giving
 * 150.
 */
package com.ixvemex.util;

public class String_to_TimeUtil {
	
	/**
	 * 将"xx:xx"格式的字符串换算成总数：前段乘以60再加后段
	 * @param timer 以冒号分隔的时间字符串
	 * @return 换算结果，没有冒号时为0
	 */
	public int StringTotime(String timer)
	{
		int timeMinute = 0;
		//根据:分隔字符串
		String[] time = timer.split(":");
		String time_hour = time[0];
		if(time.length>1)
		{
			// A first part of 0 or below is ignored, so "0:45" gives 45; input without a colon
			// gives 0.
			if(Integer.valueOf(time_hour) > 0)
			{
				timeMinute = Integer.valueOf(time_hour)*60 + Integer.valueOf(time[1]);
			}
			else
			{
				timeMinute = Integer.valueOf(time[1]);
			}
		}
		return timeMinute;
	}

}
