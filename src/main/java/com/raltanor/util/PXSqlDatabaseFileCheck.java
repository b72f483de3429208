/*
 * Copies the raw font resource into the app's files directory under the given name when the object
 * is constructed, replacing any earlier copy; getFileName then gives the full path of that copy.
 */
package com.raltanor.util;

import android.content.Context;
import android.util.Log;

import com.raltanor.config.SystemConfigureData;
import com.puxiang.led.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 创建字库数据文件工具。
 *
 */
public class PXSqlDatabaseFileCheck {

	private static String TAG = "数据文件检查";
	private String filePath = "/sdcard/px/data/";
	private String fileName;
	private SystemConfigureData systemConfigure;
	

	/**
	 * 删除应用文件目录中已有的数据文件，并从资源重新写入
	 */
	public PXSqlDatabaseFileCheck(String name, Context ctx, SystemConfigureData config) {
		Log.v(TAG, "==================>创建数据库.");
		systemConfigure = config;
		fileName = name;
		// This replaces the /sdcard default, so every path used here lies under the app's private
		// files directory and ends with a slash.
		this.filePath = ctx.getFilesDir().getAbsolutePath() + "/";
		Log.v(TAG, "filePath = " + filePath);
		File dir = new File(filePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File systemFile = new File(filePath + fileName);
		
		// Deleting first makes each construction write a fresh copy; the copy below is skipped
		// only if the delete failed.
		if(systemFile.exists())
			systemFile.delete();
		
		if (!systemFile.exists()) {

			try {

				InputStream is = ctx.getResources().openRawResource(R.raw.font);
				FileOutputStream os = new FileOutputStream(filePath + fileName);

				byte buffer[] = new byte[8192];

				int liCount = 0;
				while ((liCount = is.read(buffer)) > 0) {
					os.write(buffer, 0, liCount);
				}

				os.close();
				is.close();
				Log.v(TAG, "数据库文件写入成功.");
			} catch (Exception e) {
				// Failures are only logged, so the file may be missing or partly written when
				// getFileName is used.
				Log.e(TAG, "数据写入失败.");
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
		}
	}

	/**
	 * 获取数据库完整路径文件名。
	 * @return 数据库文件的全路径文件名。
	 */
	public String getFileName() {
		return this.filePath + this.fileName;
	}

	public void setSystemConfigure(SystemConfigureData systemConfigure) {
		this.systemConfigure = systemConfigure;		
	}
}
