/*
 * Builds a single three-byte command whose last byte depends on the mode set through setShowModel.
 * setValue ignores its argument, so the mode is the only input.
 */
package com.raltanor.action;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * 更新单行显示类型
 *
 */
public class WriteOnlyShowDate implements ISettingAction<String>{

	public static final int SHOW_ONLYDATE = 1; //显示日期
	public static final int SHOW_NODATE = 2; //不显示日期
	private int mShowModel = SHOW_ONLYDATE; //显示模式
	
	public void setShowModel(int showModel){
		this.mShowModel = showModel;
	}
	@Override
	public void setValue(String value) {

	}

	@Override
	public Queue<byte[]> execute() {
		Queue<byte[]> queue = new ArrayDeque<byte[]>();
		byte[] data = new byte[3];
		// Both modes share the first two bytes and differ only in the third. Any mode other than
		// the two constants leaves all three bytes zero.
		switch (mShowModel) {
		case SHOW_ONLYDATE:
			data[0] = 0x55;
			data[1] = (byte) 0x99;
			data[2] = 0x00;
			break;
		case SHOW_NODATE:
			data[0] = 0x55;
			data[1] = (byte) 0x99;
			data[2] = (byte) 0x88;
			break;

		default:
			break;
		}
		queue.add(data);
		return queue;
	}

	@Override
	public int getWriteLength() {
		return 0;
	}

}
