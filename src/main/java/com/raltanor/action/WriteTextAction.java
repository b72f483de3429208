/*
 * Turns the text in m_settext into 16x16 bitmap glyph data and returns a queue of DATA_HEADER
 * followed by one buffer. Non-ASCII characters are encoded as GB2312 and looked up through
 * FontLibRead.readWord, and ASCII characters through readAscii. Letters and codes 48 to 63 can
 * instead be packed two per cell from the FontData tables. Each buffer starts with two big-endian
 * count bytes: execute stores the character count there, while execute_rot0 and execute_rot90
 * store the number of 32-byte cells written.
 */
package com.raltanor.action;

import com.raltanor.util.FontLibRead;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.Queue;

public class WriteTextAction implements ISettingAction<String> {

	private String m_settext;
	/**
	 * Always 16, so every glyph slot is 16*16/8 = 32 bytes. The buffer sizes and copy offsets
	 * below are derived from it.
	 */
	private int m_pointSize;
	/**
	 * Filled by execute with the non-ASCII characters of the text, in order, and read by the
	 * no-argument readWordData.
	 */
	private String m_subWordStr;
	/**
	 * Filled by execute with the characters of code 0 to 127, in order, and read by the
	 * no-argument readAsciiData.
	 */
	private String m_subAsciiStr;
	private int m_index;
	private FontLibRead m_fontLibRead;
	private boolean m_rotxEnable;  //是否旋转90度
	
	public static int MAX_WORD_LENGTH = 100;
	public static int TYPE_ASC = 1;
	public static int TYPE_WORD = 2;
	public static int TYPE_NUM = 3;
	/**
	 * Sent as the first packet by execute and execute_new, and the same array instance goes into
	 * every queue.
	 */
	public static byte[] DATA_HEADER = {0x48,0x10};
	
	public static int BIG_LETTER = 65;
	public static int SMALL_LETTER = 97;
	
	public WriteTextAction(String text,FontLibRead fontLibRead) {
		this.m_settext = text;
		m_pointSize = 16;
		m_index = 0;
		this.m_fontLibRead = fontLibRead;
		m_rotxEnable = false; //默认不旋转90度
	}
	
	public void setRotxEnable(boolean rotxEnable){
		this.m_rotxEnable = rotxEnable;
	}
	
	public byte[] readWordData(){
		return readWordData(m_subWordStr);
	}
	
	public byte[] readWordData(String str){
		try {
			// Each character gets a two-byte slot, and one that encodes to a single byte leaves
			// its second slot zero. readWord also receives the character count.
			byte[] b2 = new byte[str.length() * 2]; //一个字符2个字节
			for (int i = 0;i < str.length();i++) {
				byte[] b = str.substring(i, i+1).getBytes("gb2312");
				for (int j  = 0; j < b.length; j++) {
					b2[i*2 + j] = b[j];
				}
			}
			return m_fontLibRead.readWord(b2, str.length());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public byte[] readAsciiData(){
		return readAsciiData(m_subAsciiStr);
	}

	public byte[] readAsciiData(String str){
		int[] num = new int[str.length()];
		for (int i = 0;i < str.length();i++) {
			num[i] = str.substring(i, i+1).toCharArray()[0];
		}
		return m_fontLibRead.readAscii(num, str.length());
	}
	
	
	//这里如果是字母数字的话进入,按横向取值
	public byte[] readAsciiWordData(String text){
		byte[] bByte = null;
		// Two characters share one 32-byte cell, so the size rounds up: "A1" needs 32 bytes and
		// "A1b" needs 64, with the odd bytes of the last cell staying zero.
		if (text.length() % 2 == 0) {
			bByte = new byte[text.length() / 2 * 32];
		}else {
			bByte = new byte[(text.length() / 2 + 1) * 32];
		}
		
		
		for (int i = 0; i < text.length(); i++) {
			int str = text.substring(i, i+1).toCharArray()[0];
			byte[] tByte = null;
			int startIndex = 0;
			// Even-index characters fill the even bytes of their cell and odd-index characters
			// fill the odd bytes. For "A1", 'A' copies BigLetter[0..15] into bytes 0,2,...,30 and
			// '1' copies NumberData[16..31] into bytes 1,3,...,31.
			if (i % 2 == 0) {
				startIndex = 0;
			}else {
				startIndex = 1;
			}
			// NumberData holds the ten digits only: ':' through '?' (58 to 63) reach this method
			// full-width from FontStringFormatter, so they never index past it.
			if (str >= 48 && str < 64) { //ASCII码48~63，包括数字
				tByte = FontData.NumberData;
				// After the table's first code is subtracted, str is the glyph index, and str*16
				// is where its 16 bytes start.
				str -= 48;
			}else if (str >= BIG_LETTER && str < (BIG_LETTER + 26)){
				tByte = FontData.BigLetter;
				str -= BIG_LETTER;
			}else if (str >= SMALL_LETTER && str < (SMALL_LETTER + 26)) {
				tByte = FontData.SmallLetter;
				str -= SMALL_LETTER;
			}else {
				str = 0;
			}
			for (int j = startIndex,q = 0; j < 32; j+=2,q++) {
				bByte[i / 2 * 32 + j] = tByte[str * 16 + q];
			}
		}
		return bByte;
	}
	
	public byte[] readNumData(int[] num){
		byte[] bByte = null;
		// Uses the same interleaved two-per-cell layout as readAsciiWordData, but every entry must
		// be a digit 0 to 9, used directly as the NumberData glyph index.
		if (num.length % 2 == 0) {
			bByte = new byte[(num.length / 2)*32];
		}else {
			bByte = new byte[(num.length / 2 + 1)*32];
		}
		for (int i = 0; i < num.length;i++) {
			int startIndex; //起点
			if (i % 2 == 0) { //偶数从0开始
				startIndex = 0;
			}else {
				startIndex = 1;
			}
			//所有的ASCII取值都在bByte对应的字体库位置
			//对应bByte的行，对应NumData的行，列规律是固定的，行列都会间隔2了，所以qq从0开始，
			for (int j = startIndex,qq = 0;j < 32;j+=2,qq++){
				bByte[i / 2 * 32 + j] = FontData.NumberData[num[i]*16 + qq];
			}
		}
		return bByte;
	}
	
	public byte[] readNumData(String text){
		int[] num = new int[text.length()];
		for (int i = 0; i < text.length();i++) {
			String str = text.substring(i, i+1);
			// Integer.valueOf throws NumberFormatException for any character that is not a decimal
			// digit.
			num[i] = Integer.valueOf(str);
		}
		return readNumData(num);
	}
	
	public Queue<byte[]> execute_new(){
		// Returns null for empty text. Otherwise it returns DATA_HEADER plus one buffer, rotated
		// or not according to setRotxEnable.
		if (m_settext.length() == 0) {
			return null;
		}else {
			Queue<byte[]> queue = new ArrayDeque<byte[]>();
			queue.add(DATA_HEADER);
			if (!m_rotxEnable) { //不旋转90度
				/*这里把字节数据转换为单双字节数据，然后把转换后的数据拷贝到buffer*/
					queue.add(this.execute_rot0());
			}else {
					queue.add(this.execute_rot90());
			}
			return queue;
		}	
	}
	
	public int parseStrType(String str){  //1：其他ASCII字符  2：中文 3：数字和字母
		int type = 0;
		// Codes 48 to 63 and both letter ranges count as TYPE_NUM, the rest of 0 to 127 as
		// TYPE_ASC, and anything above 127 as TYPE_WORD. Only the first character of str is
		// examined.
		if (str.toCharArray()[0] >= 48 && str.toCharArray()[0] < 64 //数字
				|| str.toCharArray()[0] >= BIG_LETTER && str.toCharArray()[0] < (BIG_LETTER + 26) //是大写字母
				|| (str.toCharArray()[0] >= SMALL_LETTER && str.toCharArray()[0] < (SMALL_LETTER + 26))) { //是小写字符
			type = TYPE_NUM;
		}else if (str.toCharArray()[0] >= 0 && str.toCharArray()[0] <= 127) { //其他ASCII字符
			type = TYPE_ASC;
		}else if (str.toCharArray()[0] > 127) {  //中文
			type = TYPE_WORD;
		}
		return type;
	}
	
	/**
	 * 字体不旋转
	 * @return
	 */
	public byte[] execute_rot0(){
		// Sized at 32 bytes per character plus two count bytes, computed before the padding space
		// is appended. That space is appended to m_settext itself, so it remains for later calls
		// and for getWriteLength.
		byte[] tempData = new byte[this.m_settext.length() * m_pointSize * m_pointSize / 8 + 2]; //+2的数据用于存储数据量
		/*末尾补一个空格，保证最后一组字符串也会被处理*/
		this.m_settext = this.m_settext + " ";
		String curString = "";  //当前同类型的字符串
		String subString = ""; //当前字符
		// curType starts at 0, which matches no type, so the first character only opens a group.
		// The else branch writes nothing, and the loop reads the same character again under its
		// own type.
		int curType = 0;
		int curLength = 0;	//当前字符位置
		int i = 0;	//已写入的数据长度
		//进入循环的条件是curLength < this.m_settext.length()
		do {
			subString = this.m_settext.substring(curLength, curLength + 1);
			int type = parseStrType(subString); //当前字符串的字符类型
			// The padding space sits at the last index, so reaching it always takes the else
			// branch, which writes the pending group and breaks. The space itself is never
			// rendered.
			if ((type == curType) && (curLength != this.m_settext.length() - 1)) { //字符串类型一致，并且不是最后一个字符
				curString += subString;
				curLength++;
			}else{//字符串类型不一致或是最后一个字符，把之前的一组字符串写入
				if (curType == TYPE_ASC) {
					byte[] byteData = readAsciiData(curString);
					// Glyph bytes go after the two count bytes, so the offset is i + 2, while i
					// counts glyph bytes only.
					System.arraycopy(byteData, 0, tempData, i + 2, byteData.length);
					i += byteData.length;
				}else if (curType == TYPE_NUM){
					byte[] byteData = readAsciiWordData(curString);
					System.arraycopy(byteData, 0, tempData, i + 2, byteData.length);
					i += byteData.length;
				}else if (curType == TYPE_WORD) {
					byte[] byteData = readWordData(curString);
					System.arraycopy(byteData, 0, tempData, i + 2, byteData.length);
					i += byteData.length;
				}
				if (curLength == this.m_settext.length() - 1) { //如果是最后一个字符则跳出循环
					break;
				}
				//进入新的一组，当前字符会按新类型重新处理
				curString = "";
				curType = type;
			}
		} while (curLength < this.m_settext.length());
		
		// Stores the number of 32-byte cells, high byte first, with integer division dropping the
		// +2. For "A1b", readAsciiWordData writes 64 bytes, so (64+2)/32 = 2.
		int temp = (i + 2) / 32;
		tempData[0] = (byte) ((temp & 0xff00) >> 8);
		tempData[1] = (byte) (temp & 0xff);
		return tempData;
	}
	
	public byte[] execute_rot90(){
		
		// t_i counts glyph bytes written, so each rotated glyph lands right after the previous
		// one, past the two count bytes.
		int t_i = 0 ;
		byte[] data = new byte[(this.m_settext.length()) * m_pointSize * m_pointSize / 8 + 2];
		for (int i = 0;i < this.m_settext.length();i++) {
			String subStr = this.m_settext.substring(i, i+1); //按单个字符取
			char ctoi = subStr.toCharArray()[0];
			byte[] bb = null;
			//判断类型
			if (ctoi > 0 && ctoi < 128) { //ASCII
				bb = readAsciiData(subStr);
				bb = m_fontLibRead.readWordRot90(bb);
			}else {
				bb = readWordData(subStr);
				bb = m_fontLibRead.readWordRot90(bb);
			}
			// A null rotated glyph is skipped, leaving no gap in the buffer and adding nothing to
			// the count.
			if (bb == null) {
				continue;
			}
			System.arraycopy(bb, 0, data, t_i + 2, bb.length);
			t_i += bb.length;
		}
		// Uses the same cell count as execute_rot0: bytes written divided by 32, with the +2
		// dropped by integer division.
		int temp = (t_i + 2) / 32;
		data[0] = (byte) ((temp & 0xff00) >> 8);
		data[1] = (byte) (temp & 0xff);
		return data;
	}
	
	@Override
	public Queue<byte[]> execute() {
		if (this.m_settext.length() == 0) {
			return null;
		}
		/*用于保存一个中文字符内容*/
		m_subWordStr = "";
		/*用于保存一个英文字符内容*/
		m_subAsciiStr = "";
		// Splitting the text into ASCII and non-ASCII strings lets each font lookup run once per
		// kind.
		for (int i = 0;i < this.m_settext.length();i++) {
			String subStr = this.m_settext.substring(i, i+1); //按单个字符取
			char ctoi = subStr.toCharArray()[0];
			if (ctoi >= 0 && ctoi <= 127) {
				m_subAsciiStr += subStr;
			}else {
				m_subWordStr += subStr;
			}
		}
		
		byte[] byteWord= null;
		byte[] bytesb = null;
		System.out.println("m_subWordStr = "+m_subWordStr);
		System.out.println("m_subAsciiStr ="+m_subAsciiStr);
		if (m_subWordStr.length() > 0) {
			byteWord = readWordData();
		}
		if (m_subAsciiStr.length() > 0) {			
			bytesb= readAsciiData();
		}
		// One 32-byte slot per character plus two count bytes. Unlike execute_rot0, the count
		// stored is the character count, e.g. 3 for "a中b".
		byte[] data = new byte[m_pointSize * m_pointSize / 8 * this.m_settext.length() + 2];
		
		/*将前两位作为标志*/
		data[0] = (byte) ((this.m_settext.length() & 0xff00) >> 8);
		data[1] = (byte) (this.m_settext.length() & 0xff);
		int wordI = 0,numI = 0;
		// Each character takes the next unused glyph of its own kind into its own slot, with
		// offsets treating each looked-up glyph as 32 bytes. For "a中b", ASCII glyph 0 goes to slot
		// 0, word glyph 0 to slot 1 and ASCII glyph 1 to slot 2. The contains checks classify
		// correctly because each string holds only its own kind of character.
		for (int i = 0; i < this.m_settext.length(); i++) {
			String subStr = this.m_settext.substring(i, i+1);
			if (m_subWordStr.contains(subStr)) {
				System.arraycopy(byteWord, wordI * (m_pointSize * m_pointSize / 8), data, i * (m_pointSize * m_pointSize / 8)+2, m_pointSize * m_pointSize / 8);
				//数据内容叠加用于控制哪个子串内容
				wordI++;
			}else if (m_subAsciiStr.contains(subStr)) {
				System.arraycopy(bytesb, numI * (m_pointSize * m_pointSize / 8), data, i * (m_pointSize * m_pointSize / 8)+2, m_pointSize * m_pointSize / 8);
				numI++;
			}
		}
		Queue<byte[]> queue = new ArrayDeque<byte[]>();
		queue.add(DATA_HEADER);
		queue.add(data);
		return queue;
	}
	
	public int getIndex() {
		return m_index;
	}

	public void setIndex(int index) {
		this.m_index = index;
	}
	
	@Override
	public void setValue(String value) {
		this.m_settext = value;
	}

	@Override
	public int getWriteLength() {
		// Adds four bytes to the 32-per-character glyph data: two for DATA_HEADER and two for the
		// count bytes, so "AB" gives 68.
		return m_settext.length() * (m_pointSize * m_pointSize / 8) + 4;
	}
}
