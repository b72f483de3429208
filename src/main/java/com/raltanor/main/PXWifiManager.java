/*
 * Reports and changes the phone's Wi-Fi connection relative to a device access point, recognised
 * by an SSID containing PX_WIFI_PREFIX. checkWifi has two modes. In mode 0 the phone must be on
 * the device network, and it tries to switch to a saved matching network if the phone is
 * elsewhere. In mode 1 the phone must not be on the device network, so that it can reach the
 * internet. Results are SystemConst codes, and most failures also show a dialog offering the
 * system Wi-Fi settings. The constructor registers this object for scan-result and
 * supplicant-state broadcasts; scan results refresh wifiSSIDList, and state changes are only
 * logged.
 */
package com.raltanor.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.raltanor.util.SystemConst;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PXWifiManager extends BroadcastReceiver {
	private static String TAG = "WIFI管理器";
	private static String PX_WIFI_PREFIX = "USR-WIFI232";

	// 支持的Wifi和前缀
	private List<String> wifiPrefixList;

	// 激活的Wifi列表
	private List<String> wifiSSIDList;
	/**
	 * Obtained from the application context; several methods fetch the service again instead of
	 * using this field.
	 */
	private WifiManager wifiMgr;
	private Context ctx;
	private HomeActivity activity;

	public PXWifiManager(Context ctx, HomeActivity activity) {
		super();
		this.ctx = ctx;
		this.activity = activity;
		
		wifiPrefixList = new ArrayList<String>();
		
		wifiPrefixList.add("USR-WIFI232"); // 默认wifi名称
		wifiPrefixList.add("J&P"); // 默认wifi名称

		wifiSSIDList = new ArrayList<String>();
		wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
		
		initRegister();
	}

	protected void initRegister() {
		// 注册wifi热点改变广播、网络状态广播
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION); // 携带APP wifi名称列表的广播
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION); // wifi设备改变广播(Wifi状态)

		ctx.registerReceiver(this, intentFilter);
	}
	
	/**
	 * Returns "" while Wi-Fi is not enabled; callers only test the name with contains, so any
	 * quotes the platform adds around the SSID do not affect the checks.
	 */
	public String getCurrentWifiName() {
		WifiInfo wifiinfo = wifiMgr.getConnectionInfo();
		if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			return wifiinfo.getSSID();
		} else {
			return "";
		}
	}

	// 触发其他SSID查询
	public void startQueryWifiList() {
		wifiMgr.startScan();
	}

	/**
	 * Builds a new list from the latest scan on each call and returns null, not an empty list,
	 * when Wi-Fi is disabled.
	 */
	public List<String> getWifiSSIDList() {
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		List<String> ssidList;
                
		if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			ssidList = new ArrayList<String>();
			for (ScanResult result : wifi.getScanResults()) {
				ssidList.add(result.SSID);
			}
			return ssidList;
		}else
			return null;
	}

	public String getWifiLocalIpAddress() {
		String ip = "";
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
		if (wifi.isWifiEnabled()) {
			WifiInfo wifiinfo = wifi.getConnectionInfo();
			int ipAddress = wifiinfo.getIpAddress();
			ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
					+ ((ipAddress >> 16) & 0xFF) + "."
					+ (ipAddress >> 24 & 0xFF);
		}
		return ip;
	}
	
	public int getCurrentWifiState() {
		// Disabled Wi-Fi is reported before the SSID is looked at, so NOTREADY takes precedence
		// over ERRSSID.
		if (wifiMgr.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
			return SystemConst.SC_WIFI_NOTREADY;
		else if (!getCurrentWifiName().contains(PX_WIFI_PREFIX))
			return SystemConst.SC_WIFI_ERRSSID;
		else
			return SystemConst.SC_WIFI_NOERR;
	}
	
	public void showWifiNotReadyError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		
		builder.setTitle("错误");
		builder.setMessage("WIFI未打开，或正在打开!");
		builder.setPositiveButton("去设置",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_WIFI_SETTINGS);
						activity.startActivity(intent);
					}
				});
		
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		
		builder.show();
	}
	
	public void showWifiErrSSID() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		
		builder.setTitle("错误");
		builder.setMessage("未连接到指定WIFI(SSID前缀：" + PX_WIFI_PREFIX + ")");
		builder.setPositiveButton("去设置",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_WIFI_SETTINGS);
						activity.startActivity(intent);
					}
				});
		
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The negative button tries an automatic switch to a saved device network
						// instead of only closing.
						autoChangeWifi(PX_WIFI_PREFIX);
						dialog.cancel();
					}
				});
		
		builder.show();
	}
	
	/**
	 * Looks only at saved configurations. The target is the last one whose SSID contains
	 * networkSSID, and the current one is found in the else branch, so a target match never counts
	 * as current. If Wi-Fi is off, the current name is "", and contains("") matches every other
	 * configuration. The result is that of enableNetwork with disableOthers set to true, or false
	 * when no saved configuration matches.
	 */
	public boolean autoChangeWifi(String networkSSID) {
		int currentNetId = -1;
		int dstNetId = -1;
		List<WifiConfiguration> existingConfigs = wifiMgr.getConfiguredNetworks();

		for (WifiConfiguration config : existingConfigs) {
			if (config.SSID.contains(networkSSID)) {
				dstNetId = config.networkId;
			} else if (config.SSID.contains(getCurrentWifiName())) {
				currentNetId = config.networkId;
			}
		}

		if (dstNetId != -1) {
			if (currentNetId != -1)
				wifiMgr.disableNetwork(currentNetId);
			return wifiMgr.enableNetwork(dstNetId, true);
		}
		return false;
	}

	/**
	 * Returns the first saved configuration whose SSID contains the prefix, or null when none
	 * does.
	 */
	protected String searchWifiSsid(String prefixSSID) {
		List<WifiConfiguration> existingConfigs = wifiMgr.getConfiguredNetworks();

		for (WifiConfiguration config : existingConfigs) {
			if (config.SSID.contains(prefixSSID)) {
				return config.SSID;
			}
		}
		return null;
	}
	
	/**
	 * Mode 0 returns NOERR when the phone is already on the device network. Mode 1 returns NOERR
	 * whenever the phone is not on it, including when Wi-Fi is off. Any other mode returns NOTAUTO
	 * with no dialog.
	 */
	public int checkWifi(int mode) {
		// 0: 检查设备WIFI
		if (mode == 0) {
			// 1. WIFI是否打开
			if (!wifiMgr.isWifiEnabled()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						activity);
				builder.setTitle("错误");
				builder.setMessage("WIFI未打开，请确保WIFI可以使用.");
				builder.setPositiveButton("去设置",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_WIFI_SETTINGS);
								activity.startActivity(intent);
							}
						});
				builder.show();

				return SystemConst.SC_WIFI_NOTAUTO; // WIFI未打开
			}
			
			// 2. 是否连接pingjia
			if (!getCurrentWifiName().contains(PX_WIFI_PREFIX)) {
				// A switch is attempted only when the network is both saved and present in the
				// current scan results.
				String wifiName = searchWifiSsid(PX_WIFI_PREFIX);
	
				if (wifiName != null) {
					Log.v(TAG, "进行WIFI主动切换 ===>");
					int j = 0;
					List<String> wifiList = getWifiSSIDList();
					Log.v(TAG, "WIFI列表:" + wifiList.size());
					for (String name : wifiList) {
						Log.v(TAG, "WIFI NAME:" + name);
						if (name.contains(PX_WIFI_PREFIX)) {
							j = 1;
							break;
						}
					}
	
					if (j != 0) {
						Log.v(TAG, "找到指定WIFI， 允许切换.");
						autoChangeWifi(PX_WIFI_PREFIX);
	
						// 判断网络是否转换
						Date s = Calendar.getInstance().getTime();
						while (true) {
							if (getCurrentWifiName().contains(PX_WIFI_PREFIX)) {
								try {
									int second = 3;
									Thread.sleep(1000 * second);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								return SystemConst.SC_WIFI_NOERR;
							}
							if (Calendar.getInstance().getTime().getTime()
									- s.getTime() > 5000) {
								return SystemConst.SC_WIFI_NOTAUTO; // 网络切换失败
							}
						}
					} else {
						AlertDialog.Builder builder = createDialog("错误",
								"找不到可用于切换的WIFI(" + PX_WIFI_PREFIX
										+ "-*)，请确保已经启动设备.");
						builder.setPositiveButton("去设置",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										Intent intent = new Intent();
										intent.setAction(Settings.ACTION_WIFI_SETTINGS);
										activity.startActivity(intent);
									}
								});
						builder.show();
						return SystemConst.SC_WIFI_NOTAUTO;
					}
				} else {
					AlertDialog.Builder builder = createDialog("错误",
							"首次使用必须先手动连接设备WIFI.");
	
					builder.setPositiveButton("去设置",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									Intent intent = new Intent();
									intent.setAction(Settings.ACTION_WIFI_SETTINGS);
									activity.startActivity(intent);
								}
							});
					builder.show();
					return SystemConst.SC_WIFI_NOTAUTO;
				}
			}
		}
		// 1: 检查是否可以联网
		else if (mode == 1) {
			// 1. 是否连接pingjia
			if (getCurrentWifiName().contains(PX_WIFI_PREFIX)) {
				AlertDialog.Builder builder = createDialog("错误",
						"当前连接的是设备WIFI，不能联网，请切换到可用于联网的WIFI或4G.");
				builder.setPositiveButton("去设置",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_WIFI_SETTINGS);
								activity.startActivity(intent);
							}
						});
				
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				
				builder.show();
				
				return SystemConst.SC_WIFI_NOTAUTO;
			}
		} else {
			return SystemConst.SC_WIFI_NOTAUTO;
		}
		
		return SystemConst.SC_WIFI_NOERR;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			// Clearing before the refill means a disabled-Wi-Fi scan (null list) leaves the cached
			// list empty rather than stale.
			List<String> tmpList = getWifiSSIDList();
			wifiSSIDList.clear();
			if (tmpList != null)
				wifiSSIDList.addAll(tmpList);
		} else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
			SupplicantState connectStatus = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			// Only the COMPLETED and DISCONNECTED states are logged; other supplicant states are
			// ignored.
			if (connectStatus == SupplicantState.COMPLETED) {
				Log.v(TAG, "WIFI已连接，当前WIFI SSID = " + getCurrentWifiName());
			} else if (connectStatus == SupplicantState.DISCONNECTED) {
				Log.v(TAG, "WIFI已断开, 当前WIFI SSID = " + getCurrentWifiName());
			}
		}
	}
	
	/**
	 * Returns the builder without buttons and without showing it; callers add a button and call
	 * show.
	 */
	public AlertDialog.Builder createDialog(String ti, String mess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ti);
		builder.setMessage(mess);
		
		return builder;
	}
}
