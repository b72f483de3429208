/*
 * Builds one ten-byte packet from the current local time: three fixed bytes, then seconds through
 * two-digit year. getData turns each field into a byte whose hex digits read as the decimal value.
 */
package com.raltanor.action;

import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Queue;

/**
 * 同步时间命令(十六进制)
 *
 */
public class WriteTimeActon implements ISettingAction<String> {

	@Override
	public void setValue(String value) {

	}

	/**
	 * 数据格式: 54 99 07 秒 分 时 日 月 星期 年，各值按十进制数字写成十六进制
	 */
	@Override
	public Queue<byte[]> execute() {
		Queue<byte[]> queue = new ArrayDeque<byte[]>();
		Calendar calendar = Calendar.getInstance();

		byte[] data = new byte[10];
		data[0] = 0x54;
		data[1] = (byte) 0x99;
		data[2] = 0x07;
		data[3] = getData(calendar.get(Calendar.SECOND)); //返回秒数
		data[4] = getData(calendar.get(Calendar.MINUTE));
		data[5] = getData(calendar.get(Calendar.HOUR_OF_DAY));  //24小时制
		data[6] = getData(calendar.get(Calendar.DATE)); //日
		// Calendar.MONTH counts from 0, so 1 is added.
		data[7] = getData(calendar.get(Calendar.MONTH) + 1); //月
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7. Subtracting 1 gives Monday 1 to
		// Saturday 6, and Sunday is set to 7 instead of 0.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			data[8] = 0x07;
		} else {
			data[8] = getData(calendar.get(Calendar.DAY_OF_WEEK) - 1); //周一为1
		}
		data[9] = getData(calendar.get(Calendar.YEAR) - 2000); //XX年
		queue.add(data);
		return queue;
	}

	protected byte getData(int num) {
		// Reparses the decimal text as base 16, so 45 becomes 0x45, one byte holding two decimal
		// digits.
		return (byte) (Integer.valueOf(Integer.toString(num), 16) & 0xff);
	}

	@Override
	public int getWriteLength() {
		return 0;
	}

}
