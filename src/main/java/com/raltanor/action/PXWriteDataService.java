/*
 * Sends a queue of prepared packets to the display device over TCP on a background thread and
 * reports the outcome in a dialog. The constructor builds a spinner dialog, which onPreExecute
 * shows. doInBackground connects to the fixed HOST and PORT, writes the packets and leaves the
 * result in errMessage, where an empty string means success. onPostExecute runs back on the UI
 * thread, dismisses the spinner and shows that message.
 */
package com.raltanor.action;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.raltanor.main.HomeActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Queue;

/**
 * 异步发送数据到屏
 */
public class PXWriteDataService extends AsyncTask<Void, Void, Void>  {

	protected static String HOST="10.10.100.254";
	protected static int PORT=8899;
	
	private ProgressDialog normalDialog;
	
	protected static String TAG="下载任务";
	
	protected HomeActivity homeActivity;
	
	protected Queue<byte[]> sendQueue;
	
	/**
	 * Only checked for being non-empty and logged; the connection always goes to HOST and PORT.
	 */
	protected String ipAddress;
	
	protected String errMessage="";
	
	
	public PXWriteDataService(HomeActivity homeActivity,Queue<byte[]> sendQueue,String ipAddress)
	{
		this.sendQueue=sendQueue;
		this.homeActivity=homeActivity;
		this.ipAddress=ipAddress;
		
		this.initProcessDialog();
	}
	
	/**
	 * 初始等待进度条
	 */
	private void initProcessDialog()
	{
		normalDialog=new ProgressDialog(homeActivity);
		normalDialog.setTitle("请求");
		normalDialog.setMessage("正在请求连接设备，请等待 ...");
		normalDialog.setCancelable(false);
		normalDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		normalDialog.setMax(100);
		normalDialog.incrementProgressBy(20);
		normalDialog.setIndeterminate(true);
	}
	
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		normalDialog.show();
	}


	@Override
	protected Void doInBackground(Void... args) {
		
	    // The socket is closed on every path, the failed ones included.
	    try (Socket socket=new Socket())
	    {  
            InetSocketAddress endPoint = new InetSocketAddress(HOST,PORT);
            
            Log.v(TAG, "本地IP地址:"+ipAddress);
            Log.v(TAG, "HOST ="+HOST+", PORT = "+String.valueOf(PORT));
	    
	        if(ipAddress.length()>0)
	        {
		        socket.setKeepAlive(true);
		        socket.setSoTimeout(2000);	
		        // Waits at most 2000 ms; a refusal or timeout surfaces as the IOException caught
		        // below.
		        socket.connect(endPoint,2000);
		       
		        if(socket.isConnected())
		        {
		        	OutputStream os=socket.getOutputStream();
		        	
		        	//发送数据包到指定的IP服务器
		        	while(!sendQueue.isEmpty())
		        	{
		        	   // poll removes each packet as it is sent, so after a failure part way the
		        	   // unsent packets stay in the caller's queue; the 500 ms sleep spaces the
		        	   // writes apart.
		        	   os.write(sendQueue.poll());
		        	   Thread.sleep(500);
		        	}
		  
		        	os.close();
		        	socket.close();
		        	
		        	errMessage="";
		        }
		        else {
		        	Log.v(TAG, "连接失败 ===>");
		        	errMessage="连接失败";
		        }
	        }
	        else {
	        	// An empty ipAddress skips the connection and sending entirely.
	        	errMessage="IP地址绑定错误.";
	        }
	  
	    } catch (UnknownHostException  e) {  
	    	Log.e(TAG, e.getMessage());
	    	errMessage="网络连接失败";
	    } catch (IOException e) {  
	    	Log.e(TAG, e.getMessage());
	    	errMessage="网络连接失败";
	    } catch (InterruptedException e) {
	    	Log.e(TAG, e.getMessage());
	    	errMessage="数据发送失败";
		}	
		return null;
	}
	
	@Override
	protected void onPostExecute(Void aVoid)
	{
		super.onPostExecute(aVoid);	
		normalDialog.dismiss();
		
		AlertDialog.Builder builder=new AlertDialog.Builder(homeActivity,android.R.style.Theme_Holo_Light_Dialog);
		
		builder.setTitle("操作结果");
		builder.setMessage(this.errMessage);
		
		// errMessage is empty only after every packet was written without an exception.
		if(errMessage.length()==0)
		{
			builder.setMessage("下载成功!");
		}
		
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {	
							builder.show().dismiss();
					}
		});
		builder.show();
	}

}
