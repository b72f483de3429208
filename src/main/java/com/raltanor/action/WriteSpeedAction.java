/*
 * Wraps a numeric string as one four-byte command packet whose last byte carries the value.
 * getWriteLength reports that four-byte size.
 */
package com.raltanor.action;

import java.util.ArrayDeque;
import java.util.Queue;

public class WriteSpeedAction implements ISettingAction<String>{
	private String m_text;
	
	public WriteSpeedAction(String text) {
		this.m_text = text;
	}
	
	@Override
	public void setValue(String value) {
		this.m_text = value;
	}

	@Override
	public Queue<byte[]> execute() {
		// Only 1 to 255 is accepted, so the masked byte equals the value; for example, "20" gives
		// a last byte of 0x14. Empty or out-of-range text returns null, and non-numeric text
		// throws NumberFormatException.
		if (m_text.length() > 0 &&
				Integer.valueOf(m_text) > 0 &&
				Integer.valueOf(m_text) <= 0xff) {
			byte[] byteData = {0x53, (byte) 0x99,1,(byte) (Integer.valueOf(m_text) & 0xff)};
			Queue<byte[]> queue = new ArrayDeque<byte[]>();
			queue.add(byteData);
			return queue;
		}
		return null;
	}

	@Override
	public int getWriteLength() {
		return 4;
	}

}
