package com.raltanor.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.puxiang.led.R;

import java.util.ArrayList;

/**
 * Shows the strings passed in the "Data" extra. A tap returns that row's index in "Data" with
 * result CONST_GET, and long presses collect rows for deletion.
 */
public class RecordActivity extends Activity implements View.OnClickListener{

	private ArrayList<String> mOriginal;
	
	private ListView mListViewContext;
	
	private Button mBtnGet;
	private Button mBtnCancel;
	
	private ArrayList<String> itemList;
	private ArrayList<String> mDeleteList;
	
	public static int CONST_GET			= 1;
	public static int CONST_DEL			= 2;
	
	private int 	  mCurrentIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.frame_get_record);
		
		// -1 means no row has been picked yet.
		mCurrentIndex 	= -1;
		
		itemList 	    = new ArrayList<String>();
		mDeleteList     = new ArrayList<String>();
		
		initListView();
	}
	
	
	public void initListView(){
		
		mListViewContext    = findViewById(R.id.rec_list_context);
		
		mBtnGet        		= findViewById(R.id.rec_btn_get);
		mBtnCancel		   	= findViewById(R.id.rec_btn_cancel);
		
		mBtnGet.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		
		Intent intent 		  = this.getIntent();
		
		if(intent != null){
			
 			// getExtras() must not be null and must hold a "Data" string list, or addAll fails.
 			mOriginal         = intent.getExtras().getStringArrayList("Data");

 			itemList.addAll(mOriginal);
 			
 			mListViewContext.setAdapter(new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1, itemList));
 			
 			/**
 			 * 获取记录
 			 */
 			mListViewContext.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						// position indexes itemList after any long-press removals, so the row's
						// text is looked up in the original "Data" list.
						mCurrentIndex = mOriginal.indexOf(itemList.get(position));
						
						Intent intent = new Intent();
						intent.putExtra("index", mCurrentIndex);
						intent.putExtra("del", mDeleteList);
						RecordActivity.this.setResult(RecordActivity.CONST_GET, intent);
						RecordActivity.this.finish();
				}
			});
 			
 			/**
 			 * 删除ID数据
 			 */
 			mListViewContext.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Read the entry before removing it, so the string itself goes to mDeleteList
					// and not its shifting position.
					String strTmp = itemList.get(position);

					itemList.remove(position); // 从ListView中删除
					mDeleteList.add(strTmp); // 添加到删除列表
					((ArrayAdapter) mListViewContext.getAdapter()).notifyDataSetChanged();

					// Returning true consumes the long press, so no item click fires for it.
					return true;
				}
			});
 			
		}
	}

	@Override
	public void onClick(View view) {
		
		if(view == mBtnGet){
			// Result CONST_DEL with "del" only when something was long-pressed; otherwise
			// RESULT_CANCELED, the same as cancel.
			if(mDeleteList.size() > 0) {
				
				Intent intent = new Intent();
				intent.putExtra("del", mDeleteList);
				
				setResult(CONST_DEL, intent);
			}else {
				setResult(RESULT_CANCELED);
			}

		} else if(view == mBtnCancel){
			setResult(RESULT_CANCELED);
		}

		// Every button click ends the activity.
		finish();
	}
}
