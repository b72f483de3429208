/*
 * Keeps string settings in an in-memory HashMap that the constructor loads from a private app file
 * using Java serialization. The map is written back only when save is called. append and getConf
 * change and read the map, and the two int getters parse stored values, using "1" when a key is
 * absent.
 */
package com.raltanor.config;

import android.content.Context;
import android.util.Log;

import com.raltanor.util.SystemConst;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class SystemConfigureData implements Serializable {

	private static final String PX_TAG = "系统配置";
	
	private static final String PX_CFG_SCNAME = "sys.cfg";
	
	private HashMap<String, String> mSystemConfMap;
	
	private Context mContext;
	
	public SystemConfigureData(Context inContext) {
		mContext = inContext;
		
		// read always leaves mSystemConfMap non-null, because every failure path ends with an
		// empty map.
		read();
	}

	@SuppressWarnings("unchecked")
	public void read(){
		try (FileInputStream fi = mContext.openFileInput(PX_CFG_SCNAME);
			 ObjectInputStream oi = new ObjectInputStream(fi))
		{
			// Any exception, such as a missing file, a corrupt stream or the wrong object type,
			// lands in the catch below and replaces the map with an empty one. Settings already in
			// memory are then discarded.
			mSystemConfMap = (HashMap<String, String>) oi.readObject();
			Log.i(PX_TAG, "读取配置文件成功,配置数量 = " + mSystemConfMap.size());
		}catch (Exception e) {
			Log.e(PX_TAG, e.toString());
			e.printStackTrace();
			mSystemConfMap = new HashMap<String, String>();
		}
	}
	
	public void save(){
		try
		{
			FileOutputStream fos = mContext.openFileOutput(PX_CFG_SCNAME, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(mSystemConfMap);
			os.close();
			Log.i(PX_TAG, "写配置数据成功.");
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(PX_TAG, "写配置数据失败.");
		}
	}
	
	public void append(String key,String val){
		// The remove followed by put ends the same as put alone. The key holds only the latest
		// value.
		mSystemConfMap.remove(key);
		mSystemConfMap.put(key, val);
		Log.v(PX_TAG, "设置参数 KEY = " + key + ", VALUE = " + val);
	}
	
	public String getConf(String key,String defaultValue){
		if (mSystemConfMap.containsKey(key))
		{
			return mSystemConfMap.get(key);
		}else{
			return defaultValue;
		}
	}
	
	public int getFontFamily(){
		// Integer.valueOf throws NumberFormatException if the stored text is not a decimal
		// integer. A missing key gives 1.
		return Integer.valueOf(getConf(SystemConst.SC_CONF_FONTFAMILY, "1"));
	}
	
	public int getRtx(){
		return Integer.valueOf(getConf(SystemConst.SC_CONF_RTX,"1"));
	}
}
