/*
 * Reads 16x16 glyph bitmaps of 32 bytes each from raw font resources and converts between bit
 * layouts. readWord and readAscii compute a byte offset for each character, open a fresh stream
 * chosen by the SystemParam font family, skip to the offset and copy 32 bytes. setSystemParam must
 * be called first, since stream selection dereferences it. readWordRot90 rotates one such glyph,
 * and getByteArrayFromBitmap packs a drawn bitmap into a column-ordered 32-byte form.
 */
package com.raltanor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.raltanor.action.PXFontCreator;
import com.puxiang.led.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 汉字字库读取工具类
 *
 */
public class FontLibRead {
	
	private Context mContext;	
	private static String TAG = "字库(DOS)";
	private SystemParam mSystemParam;
	private PXFontCreator mFontCreator = new PXFontCreator();

	public FontLibRead(Context context) {
		mContext = context;
	}
	
	/**
	 * Family 0 and any unknown value open hzk16h, and family 1 opens gbsimsun16; the caller closes
	 * the stream.
	 */
	protected InputStream getInputStreamResource() {
		InputStream  is = null;
		
		if(mSystemParam.getSpFontFamily() == 0) {
			Log.v(TAG, "调用HZK16H字库 ===>");
			is = mContext.getResources().openRawResource(R.raw.hzk16h);
		}else if(mSystemParam.getSpFontFamily() == 1) {
			Log.v(TAG, "调用宋体字库 ====>");
			is = mContext.getResources().openRawResource(R.raw.gbsimsun16);	
		}else {
			Log.v(TAG, "调用默认字库 ===>");
			is = mContext.getResources().openRawResource(R.raw.hzk16h);
		}
		
		return is;
	}
	/**
	 * 从汉字库中读取汉字的点阵数据
	 * @param code  汉字字集中的编码序列
	 * @return      返回汉字的点阵数据, 若汉字库和code编码错误则返回null
	 */
	public byte[] readWord(byte[] code, int len) {
		try {
			int i =0, offset = 0;
			// code holds two bytes per character, so it needs 2*len entries; glyph i fills bytes
			// i*32 to i*32+31.
			byte retBuf[] = new byte[len * 32];
			
			for(i = 0;i < len;i++){
				// Each GB2312 byte minus 160 gives area and position, and the byte cast wraps the
				// signed result back into range, e.g. 0xB0 0xA1 gives ((16-1)*94+0)*32 = 45120.
				offset= (((byte)(code[i * 2] - 160)-1) * 94
	                    + ((byte)(code[i * 2 + 1] - 160) - 1)) * 32;
				
				InputStream  is = getInputStreamResource();
				is.skip(offset);
				is.read(retBuf, i * 32, 32);
				is.close();
			}
			return retBuf;
		} catch (IOException e) {
			// Any read error discards the whole result, including glyphs already read.
			return null;
		}
	}
	
	public byte[] readWordRot90(byte[] code) {
		byte srcWord[] = new byte[16 * 16];
		byte retWord[] = new byte[16 * 16];
		
		byte retBuf[]  = new byte[16 * 2];
		
		//解析压缩的图片字符
		for(int i = 0;i < 16;i++ ){
			for(int j = 0; j < 16;j++) {
				// Source rows are two bytes with the most significant bit leftmost; only the first
				// 32 bytes of code are read.
				if((code[i * 2 + j / 8] & (0x80 >> (j%8))) > 0) {
					srcWord[i * 16 + j] = 1;
				}
			}
		}
		for(int i = 0;i < 16;i++) {
			for(int j = 0;j < 16;j++) {
				// The pixel at row i, column j moves to row 15-j, column i, a 90 degree
				// counterclockwise turn.
				retWord[(15 - j) * 16 + i] = srcWord[i * 16 + j];
			}
		}
		//转为压缩字符输出
		for(int i = 0;i < 16;i++) {
			for(int j = 0;j < 16;j++) {
				if(retWord[i * 16 + j] == 1)
					retBuf[i * 2 + j / 8] |= (0x80 >> (j%8));
			}
		}
		
		return retBuf;
	}
	
	/**
	 * 从汉字库中读取ASCII的点阵数据
	 * @param code  ASCII
	 * @return      返回ASCII的点阵数据, 若汉字库和code编码错误则返回null
	 */
	public byte[] readAscii(int[] code, int len) {
		try {
			int offset = 0;
			byte retBuf[] = new byte[len * 32];
			
			for(int i = 0;i < len;i++){
				// For example, code 65 gives (65+155)*32 = 7040.
				offset = (code[i] + 160 - 5) * 32;
				
				InputStream  is = getInputStreamResource();
				is.skip(offset);
				is.read(retBuf, i * 32, 32);
				is.close();
			}

			return retBuf;
		} catch (IOException e) {
			return null;
		}
	}
	/**
	 * 依据字体创建器中的鼠标(Context)的颜色导出点阵数据
	 * @param bitmap  PXFontCreator.getBitmap 的返回值
	 * @return   点阵数据
	 */
	public byte[] getByteArrayFromBitmap(Bitmap bitmap) {
		
		//32
		byte[] retBuf = new byte[16*2];
		
		int  x = 0, y = 0;
		
		int  iByteIndex = 0;
		
		for(x = 0;x < 16; x++){
			for(y = 0;y < 16; y++){
				
				// Each column takes two bytes: rows 0-7, then rows 8-15.
				if((x != 0 || y != 0) && y % 8 == 0){
					iByteIndex++;
				}
				
				// Only pixels exactly equal to Color.RED set a bit, and bit y%8 holds row y, so
				// pixel (1, 9) sets bit 1 of byte 3.
				if(bitmap.getPixel(x, y) == Color.RED){
					retBuf[iByteIndex] |= 1 << (y % 8);
				}
			}
		}
		
		return retBuf;
	}

	public void setSystemParam(SystemParam systemParam) {
		this.mSystemParam = systemParam;
	}
}
