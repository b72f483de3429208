/*
 * Runs a font database update as a sequence of steps: request the list of font files, let the user
 * pick one, download it through DownloadManager, then record the downloaded path in the
 * configuration and exit the app. The next method dispatches on stepIndex. Step 0 hands this
 * object and a spinner dialog to PXDownloadFileNameTask. Step 1 offers the entries of
 * fileChooseMap, which getFileChooseMap exposes. Picking an entry calls next with its URL to start
 * step 2. requestID is shared by the click handler, the progress timer, cancel and the completion
 * receiver, and 0 means no download is in flight. setWifiManager and setSystemConfigure must be
 * called before onClick and onReceive reach those fields.
 */
package com.raltanor.main;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.raltanor.action.PXDownloadFileNameTask;
import com.raltanor.config.SystemConfigureData;
import com.raltanor.util.SystemConst;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PXFontDatabaseDownload extends BroadcastReceiver implements View.OnClickListener {
	private static String TAG = "字库下载";
	private static String PX_FONT_URL = "http://www.led-vendor.example/col.jsp?id=103";

	private DownloadManager downManager;
	private Map<String, String> fileChooseMap;
	private Context ctx;

	/**
	 * Step to run on the next call to next: 0 requests the list, 1 shows the chooser, 2 downloads.
	 * start resets it to 0.
	 */
	private int stepIndex;
	/**
	 * Id returned by enqueue, or 0 when nothing is in flight; onClick starts only at 0, the timer
	 * stops itself at 0, and onReceive ignores completions with any other id.
	 */
	private long requestID;
	private String fileName;
	private String filePath;
	private HomeActivity homeActivity;
	private PXWifiManager wifiManager;
	private ProgressDialog progressDialog;
	private Timer processTimer;
	private DownloadManager.Request request;
	private SystemConfigureData systemConfigure;

	public PXFontDatabaseDownload(HomeActivity homeActivity, Context ctx) {
		super();
		requestID = 0;
		fileChooseMap = new HashMap<String, String>();
		stepIndex = 0;
		this.homeActivity = homeActivity;
		this.ctx = ctx;

		downManager = (DownloadManager) ctx
				.getSystemService(Context.DOWNLOAD_SERVICE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Every download-complete broadcast seen through ctx reaches onReceive, not just this
		// class's downloads, which is why onReceive compares ids.
		ctx.registerReceiver(this, intentFilter);

		// Relative name (package name plus "/download"), later reused as the sub-path under the
		// public Downloads directory in downloadFile.
		filePath = ctx.getPackageName() + "/download";
		File file = new File(filePath);
		if (!file.exists())
			file.mkdirs();
	}

	public void init() {
		request = new DownloadManager.Request(Uri.parse(PX_FONT_URL));
		request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setTitle("示例下载.");
		request.setDescription("字库文件(Font Database)");
		request.setAllowedOverRoaming(false);
	}

	/*
	 * 请求下载文件列表
	 */
	protected void doDownloadFileNames() {
		ProgressDialog progress = new ProgressDialog(homeActivity);

		progress.setTitle("请求");
		progress.setMessage("正在向服务器请求字库列表，请等待 ...");
		progress.setCancelable(true);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMax(100);
		progress.incrementProgressBy(20);
		progress.setIndeterminate(true);

		PXDownloadFileNameTask downFileNameTask = new PXDownloadFileNameTask(
				homeActivity, this, progress);
		downFileNameTask.execute();
	}

	/**
	 * With entries, the dialog lists the map keys in HashMap iteration order, so the order can
	 * differ from the order the entries were added. With an empty map an error dialog is shown
	 * instead, yet next still advances stepIndex to 2.
	 */
	protected void doChooseFontDatabase() {
		if (fileChooseMap.size() > 0) {
			final String[] textList = new String[fileChooseMap.size()];
			fileChooseMap.keySet().toArray(textList);

			final AlertDialog.Builder builder = new AlertDialog.Builder(homeActivity,
					android.R.style.Theme_Holo_Light_Dialog);
			builder.setTitle("选择字库");
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.show().dismiss();
						}
					});
			builder.setItems(textList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the same textList array given to setItems, so the key always
					// exists in fileChooseMap.
					String fileName = textList[which];
					String pxFontURL = fileChooseMap.get(fileName);
					Log.v(TAG, "url = " + pxFontURL);

					next(pxFontURL);
				}
			});
			builder.show();
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(homeActivity,
					android.R.style.Theme_Holo_Light_Dialog);
			builder.setTitle("错误");
			builder.setMessage("请求字体库失败，请联系网站管理员或检查网络.");
			builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					builder.show().dismiss();
				}
			});
			builder.show();
		}
	}

	protected void downloadFile(String pxFontURL) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar ca = Calendar.getInstance();

		// The pattern yields 14 digits, so each download gets a distinct name such as "font.data."
		// followed by year through second, unless two downloads start within the same second.
		fileName = "font.data." + sdf.format(ca.getTime());
		request = new DownloadManager.Request(Uri.parse(pxFontURL));
		request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setTitle("示例下载.");
		request.setDescription("字库文件(Font Database)");
		request.setAllowedOverRoaming(false);
		// Android 10 and later take only a standard directory here, so filePath goes in the sub-path.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filePath + "/" + fileName);

		// Setup the dialog...
		progressDialog = new ProgressDialog(homeActivity);

		progressDialog.setTitle("下载字库");
		progressDialog.setMessage("下载进度");
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(20);
		progressDialog.setIndeterminate(false);

		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stops the polling timer and the dialog before cancel() removes the
						// download and resets requestID to 0.
						processTimer.cancel();
						progressDialog.cancel();
						cancel();
					}
				});

		progressDialog.show();

		// Enqueue the Request
		requestID = downManager.enqueue(request);

		processTimer = new Timer();
		// First tick after 100 ms, then every 1000 ms on the timer's own thread; it cancels itself
		// and the dialog once cancel or onReceive sets requestID back to 0.
		processTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (requestID == 0) {
					processTimer.cancel();
					progressDialog.cancel();
				} else {
					Log.d(TAG, "更新进度 --->");
					updateProcess();
				}
			}
		}, 100, 1000);
	}

	/**
	 * Cases 0 and 1 (and default) increment stepIndex; case 2 returns early, so stepIndex stays at
	 * 2 and each later pick from the chooser starts another download.
	 */
	public void next(Object arg) {
		switch (stepIndex) {
		case 0: // 下载文件列表
			doDownloadFileNames();
			break;
		case 1: // 选择字库文件
			doChooseFontDatabase();
			break;
		case 2: // 下载字库文件
			downloadFile((String) arg);
			return;
		default:
			break;
		}

		stepIndex++;
	}

	public void start() {
		stepIndex = 0;
		fileChooseMap.clear();
		// The null argument is ignored by step 0, which needs no URL.
		this.next(null);
	}

	protected void updateFontSuccess() {
		AlertDialog.Builder builder = new AlertDialog.Builder(homeActivity);
		builder.setTitle("提示");
		builder.setMessage("字库更新成功，软件即将退出完成更新！");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ends the process so the new font database is loaded on the next launch.
						System.exit(0);
					}
				});
		builder.show();
	}

	/**
	 * Reads the byte counts of the current request. For example, 512000 of 2048000 bytes gives
	 * 51200000 / 2048000 = 25 percent; the multiplication is done in long, so large files do not
	 * overflow before the division.
	 */
	protected void updateProcess() {
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(requestID);
		Cursor c = downManager.query(query);
		if (c.moveToFirst()) {
			int sizeIndex = c
					.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

			long totalSize = c.getLong(c
					.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			long currentSize = c.getLong(sizeIndex);

			// 进度为百分比，总大小未知时不更新
			if (progressDialog != null && totalSize > 0)
				progressDialog.setProgress((int) (currentSize * 100 / totalSize));

		}
		c.close();
	}

	/**
	 * Returns the local path of a successful download, or "" when the id is not found or the
	 * status is not successful. Above API 23 the path comes from COLUMN_LOCAL_URI parsed as a Uri;
	 * earlier versions read COLUMN_LOCAL_FILENAME.
	 */
	public String getDownloadFileName(Bundle extras) {
		String downFileName = "";
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(extras
				.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
		Cursor cursor = downManager.query(query);

		if (cursor.moveToFirst()) {
			if (Build.VERSION.SDK_INT > 23) {
				String fileUri = cursor
						.getString(cursor
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				if (fileUri != null && cursor.getInt(cursor
						.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
					downFileName = Uri.parse(fileUri).getPath();
				}
			} else {
				int fileNameIdx = cursor
						.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = cursor.getInt(fileNameIdx);

				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					fileNameIdx = cursor
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
					downFileName = cursor.getString(fileNameIdx);
				}
			}

		}
		cursor.close();

		return downFileName;
	}

	public void cancel() {
		// Acts only while a download is registered, so a second call, or a call after completion,
		// does nothing.
		if (requestID > 0) {
			downManager.remove(requestID);
			requestID = 0;
		}
	}

	@Override
	public void onClick(View v) {
		// Starts only when nothing is downloading; checkWifi(1) shows its own dialog and returns
		// another code while the phone is on the device Wi-Fi.
		if (requestID == 0) {
			// Check wifi status (1: 联网检查)
			if (wifiManager.checkWifi(1) == SystemConst.SC_WIFI_NOERR)
				start();
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			// The -1 default cannot equal requestID, which is either 0 or a real id.
			if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == requestID) {
				String downFileName = getDownloadFileName(intent.getExtras());
				Log.v(TAG, "文件下载完成, FileName = " + downFileName);

				// A failed download gives no file name: the font database stays as it was.
				if (downFileName.length() == 0) {
					requestID = 0;
					new AlertDialog.Builder(homeActivity).setTitle("错误")
							.setMessage("字库下载失败，请检查网络后重试.")
							.setPositiveButton("关闭", null).show();
					return;
				}

				// 更新字库文件
				systemConfigure.append(SystemConst.SC_CONF_FONTDATABASE, downFileName);
				systemConfigure.save();

				// Resetting here lets the timer stop on its next tick and lets a later click start
				// again.
				requestID = 0;
				updateFontSuccess();
			}

		}
	}

	/**
	 * @param systemConfigure
	 *            the systemConfigure to set
	 */
	public void setSystemConfigure(SystemConfigureData systemConfigure) {
		this.systemConfigure = systemConfigure;
	}

	/**
	 * @param wifiManager
	 *            the wifiManager to set
	 */
	public void setWifiManager(PXWifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	/**
	 * @return the fileChooseMap
	 */
	public Map<String, String> getFileChooseMap() {
		return fileChooseMap;
	}
}
