package com.raltanor.action;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltanor.debug.PEStringUtilHelper;
import com.raltanor.main.HomeActivity;
import com.raltanor.main.PXWifiManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Queue;

/**
 * Worker thread that wakes every 500 ms, reconnects if needed and sends one queued batch per pass.
 * It reports to the handler with MSG_WRITEFINISH after a batch goes out and MSG_WRITEFAIL on
 * failure.
 */
public class TcpClientManager extends Thread{
	public static final String TAG = "TCP管理器";
	public String HOST = "10.10.100.254";
	public int PORT = 8899;
	private Socket mSocket;
	private OutputStream mOsstream;
	private Handler m_handler;
	private Queue<Queue<byte[]>> m_sendQueue;
	private boolean mConnected; 
	private PXWifiManager m_wifiManager;
	/*线程退出标示符*/
	private Boolean mExit;

	public TcpClientManager(Handler handler,PXWifiManager wifiManger){
		//构造方法
		this.m_handler = handler;
		m_sendQueue = new ArrayDeque<Queue<byte[]>>();
		mConnected = false;
		mExit = false;
		m_wifiManager = wifiManger;
	}
	
	/**创建一个socket
	 * @return
	 */
	public boolean createNew(){
		// Connects only while the phone's Wi-Fi address is on the 10.10.100 subnet. Otherwise it
		// returns false without touching the socket.
		if(!m_wifiManager.getWifiLocalIpAddress().contains("10.10.100")){
			Log.d(TAG, "IP地址不匹配，不允许连接网络.");
			return false;
		}
		// An already connected socket is kept, but the method still returns false, so false does
		// not by itself mean disconnected.
		if(mSocket == null || !mConnected){
			try {
				// A socket left by a failed write is closed before it is replaced.
				if (mSocket != null) mSocket.close();
				mSocket = new Socket();
				mSocket.setKeepAlive(true);
				mSocket.setSoTimeout(2000);
				InetSocketAddress socketAddress = new InetSocketAddress(HOST, PORT);
				mSocket.connect(socketAddress, 2000);
				if(mSocket.isConnected()){
					mOsstream = mSocket.getOutputStream();
					mConnected = true;
					Log.v("TCP", "TCP连接成功.");
					return true;
				}
				
			} catch (UnknownHostException e) {
				mConnected = false;
				Log.e(TAG, "Tcp连接失败1 ===>");
			} catch (IOException e) {
				e.printStackTrace();
				mConnected = false;
				Log.e(TAG, "Tcp连接失败2 ===>");
			}
		}
		return false;
	}
	
	// 添加数据
	public synchronized void addData(Queue<byte[]> data){
		m_sendQueue.add(data);
	}
	
	// 是否能够添加数据
	public synchronized boolean canAddData(){
		return m_sendQueue.isEmpty();
	}
	//写数据
	
	protected void writeData(){
		if(m_sendQueue.size() > 0){
			Queue<byte[]> temQueue;
			synchronized (this) {
				temQueue = m_sendQueue.poll();
			}
			// Sends the batch one packet at a time with a 500 ms busy wait after each. A write
			// error drops the rest of that batch and reports MSG_WRITEFAIL.
			while (temQueue.size() != 0 && mConnected) {
				byte[] temData = temQueue.poll();
				try {
					mOsstream.write(temData);
				} catch (IOException e) {
					e.printStackTrace();
					mConnected = false;
					break;
				}
				Log.v("TCP","发送数据:" + PEStringUtilHelper.bytearrayToPrintString(temData)+ " length = "+temData.length);
				// 延迟五百毫秒
				long currentTime = Calendar.getInstance().getTime().getTime();
				while((Calendar.getInstance().getTime().getTime() - currentTime) < 500);
			}
			// 发消息给主线程
			Message msg = m_handler.obtainMessage();
			if (mConnected) {
				msg.what = HomeActivity.MSG_WRITEFINISH;
			}else {
				msg.what = HomeActivity.MSG_WRITEFAIL;
			}
			m_handler.sendMessage(msg);
		}
	}
	
	@Override
	public void run() {
		Log.v(TAG, "TCP线程启动 ==>");
		while (!mExit) {
			createNew();
			// 判断发送数据队列中是否有数据
			if (!m_sendQueue.isEmpty()) {
				// 如果没有建立tcp连接并且创建链接失败
				if (!mConnected && !createNew()) {
					try {
						// 发送失败时清空队列并关闭套接字
						synchronized (this) {
							m_sendQueue.clear();
						}
						Message msg = m_handler.obtainMessage();
						msg.what = HomeActivity.MSG_WRITEFAIL;
						m_handler.sendMessage(msg);
						if (mSocket != null) {
							mSocket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else {
					writeData();
				}
			}
			try {
				Thread.sleep(500, 0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.v("TCP", "线程运行结束 ===>");
	}
	
	/*关闭线程*/
	public void closeThread(){
		// The flag is read at the top of the loop, so the thread ends only after the current batch
		// and sleep finish.
		mExit = true;
	}
	
	/*写一个判断线程是否退出的标志*/
	public Boolean isExit(){
		return mExit;
	}
}
