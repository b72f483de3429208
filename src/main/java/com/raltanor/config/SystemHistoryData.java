/*
 * Holds a list of text entries that is serialized to a private file. The constructor loads the
 * list. getHistory hands callers the live list to edit, and save trims it to the last ten entries
 * before writing.
 */
package com.raltanor.config;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class SystemHistoryData {

	public static final String CONFIGDATA_FILENAME = "record.cfg";
	
	private ArrayList<String> mTextHistory = new ArrayList<String>();
	
	private Context mContext = null;
	
	public SystemHistoryData(Context con){
		mContext = con;
		read();
	}
	
	public ArrayList<String> getHistory(){
		// Returns the field itself, not a copy, so caller edits are what save writes.
		return mTextHistory;
	}
	
	/**
	 * A missing file yields a new empty list; corrupt or unreadable data leaves mTextHistory as it
	 * was, which is empty on first read.
	 */
	@SuppressWarnings("unchecked")
	public void read(){
		try (FileInputStream fi = mContext.openFileInput(CONFIGDATA_FILENAME);
			 ObjectInputStream oi = new ObjectInputStream(fi)) {
			mTextHistory = (ArrayList<String>) oi.readObject();
			
			System.out.println("count:" + mTextHistory.size());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mTextHistory = new ArrayList<String>();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void save(){
		// keep only the 10 most recent entries
		while (mTextHistory.size() > 10)
		{
			mTextHistory.remove(0);
		}
		try {
			// Write failures are only printed, and the trimmed list stays in memory either way.
			FileOutputStream fs = mContext.openFileOutput(CONFIGDATA_FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fs);
			os.writeObject(mTextHistory);
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
