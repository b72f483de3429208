/*
 * Maps raw resource ids to file names through the inherited HashMap; after entries are put,
 * execute creates FONTPATH if needed and copies each resource whose target file is not there yet,
 * so existing files are never overwritten.
 */
package com.raltanor.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 资源ID到文件名的映射，execute() 将缺失的资源文件复制到 FONTPATH 目录
 */
public class FileDownloadUtil extends HashMap<Integer, String> {

	private static final long serialVersionUID = 1L;
	public static String FONTPATH = "/mnt/sdcard/pxled";
	
	private Context mContext = null;
	
	/**
	 * @param context    安卓系统上下文，借此打开raw资源
	 */
	public FileDownloadUtil(Context context) {
		mContext = context;
	}
	
	public void execute() {

		//检查PXLED字库目录是否存在，不存在创建
		File file = new File(FONTPATH);
		if (!file.exists()) {
			file.mkdirs();
		}

		//检查字库文件，不存在创建
		for (Integer resId : keySet()) {
			String fontf = get(resId);
			String localPath = FONTPATH + "/" + fontf;
			File fontFile = new File(localPath);
			// A failed copy deletes its part-written file, so a later run copies it again.
			if(fontFile.exists())
				continue;
			
			// Try-with-resources closes both streams even when the copy throws.
			try (InputStream  is = mContext.getResources().openRawResource(resId);
				 FileOutputStream os = new FileOutputStream(localPath)) {

				byte buffer[] = new byte[8192];
				int liCount = 0;
				while ((liCount = is.read(buffer)) > 0) {
					os.write(buffer, 0, liCount);
				}
			} catch (FileNotFoundException e) {
				// If the output file cannot be opened, the error is printed and the loop moves on
				// to the next entry.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				fontFile.delete();
			}
		}
	}
}
