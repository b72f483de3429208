/*
 * Main screen of an app that sends text, scroll speed, clock and date-display settings to an LED
 * sign over TCP. onCreate builds the helpers in a fixed order and wires the buttons. onClick turns
 * the pressed button into a queue of byte frames through an action object and hands it to
 * TcpClientManager, whose results come back as messages to readActionHandle on the main thread. A
 * background thread keeps the TCP client alive only while the activity is in use, the screen is
 * unlocked and the phone's local IP lies on the 10.10.100 subnet. A one-second timer refreshes the
 * clock field, and saved texts are kept by SystemHistoryData and edited through RecordActivity.
 */
package com.raltanor.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.raltanor.action.PXFontCreatorWriteTextAction;
import com.raltanor.action.PXFontModeSeachService;
import com.raltanor.action.TcpClientManager;
import com.raltanor.action.WriteOnlyShowDate;
import com.raltanor.action.WriteSpeedAction;
import com.raltanor.action.WriteTimeActon;
import com.raltanor.config.SystemConfigureData;
import com.raltanor.config.SystemHistoryData;
import com.raltanor.util.FontLibRead;
import com.raltanor.util.FontStringFormatter;
import com.raltanor.util.SystemConst;
import com.raltanor.util.SystemParam;
import com.puxiang.led.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 主工作界面，提供界面显示,文字输入、设置、任务分发等操作。同时用以对wifi状态进行探测。
 */
public class HomeActivity extends Activity implements View.OnClickListener{
    /**
     * Message codes handled by readActionHandle; TcpClientManager receives that handler in
     * newTcpClient, and the timer in initTimeSet posts MSG_UPDATETIMESHOW. A code with no case in
     * handleMessage, such as MSG_WAITCONNECTED, falls to the default branch and has no visible
     * effect.
     */
    public final static int MSG_WRITEFINISH = 1;
    public final static int MSG_WRITEFAIL = 2;
    public final static int MSG_CONNECTFAIL = 4;
    public final static int MSG_CONNECTOK = 3;
    public final static int MSG_WAITCONNECTED = 5;
    public final static int MSG_UPDATETIMESHOW  = 6;
    public final static boolean  MSG_IS_WIFI_OK = false;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Button m_btnTextSet;
    // WIFI管理器
    private PXWifiManager m_wifiManager;
    private Button m_btnSetFontFamily;
    private PXFontDatabaseDownload fontDatabaseDownloadMgr;
    private Button m_btnUpdateFont ;
    private PXFontCreatorWriteTextAction fontCreatorWriteTextAction;
    private PXFontModeSeachService fontModeSeachService;
    private ToggleButton m_btnTextRotx;

    // 配置数据，存储
    private SystemParam mSystemParam;
    private SystemConfigureData mSystemConfigure;
    /**
     * Guarded by ShowWifiNameError and cleared by the three dialog callbacks set in
     * initErrorDialog.
     */
    private Boolean m_isShowWifiErrorDialog = false;
    private AlertDialog.Builder m_wifiErrorBuilder;

    public final static String TAG = "主界面";

    public boolean isConnectAssignWifi(Context context) {
        final String targetIpPrefix = "10.10.100";
        if (m_wifiManager.getWifiLocalIpAddress().contains(targetIpPrefix)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Order matters. initSystemConf must come before initUpdateFontDatabase and
        // initSetFontFamily, which read mSystemConfigure and mSystemParam. initErrorDialog must
        // come before any ShowWifiNameError call. initWifiManager must come before
        // initUpdateFontDatabase and newTcpClient, which take m_wifiManager.
        initPermission();
        initSystemConf();
        initErrorDialog();
        initWifiManager();
        initTextSet();
        initTimeSet();
        initSpeed();
        initRecord();
        initUpdateFontDatabase();
        initSetFontFamily();
        newTcpClient();

        m_fontLibRead = new FontLibRead(getApplicationContext());
        m_fontLibRead.setSystemParam(mSystemParam);
        m_systemRecordData = new SystemHistoryData(getApplicationContext());
        // Restores the newest saved text, the last list entry, into the edit box; an empty history
        // leaves the box as the layout sets it.
        ArrayList<String> list = m_systemRecordData.getHistory();
        if(list.size() > 0){
            String text = list.get(list.size() - 1);
            m_editLedText.setText(text);
        }

        if(!isConnectAssignWifi(this)){
            ShowWifiNameError();
        }

        // m_pm and m_km must be set before checkWifiThread starts, because isLockedScreen reads
        // them on every pass of its loop.
        m_pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        m_km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // onResume checks this flag, so its Wi-Fi check runs only once setup has finished.
        m_isInitFinish = true;
        // Must follow newTcpClient, since the loop dereferences m_tcpClientManager on its first
        // pass; the thread is started once and loops for the life of the process.
        checkWifiThread.start();
        // Must come after m_fontLibRead is created, because the font service and text action are
        // handed that reader.
        initFontModeData();
        this.fontCreatorWriteTextAction.setFontLibRead(this.m_fontLibRead);
        Log.v(TAG, "初始化完成 ===>");
        // If the earlier check already opened the dialog, the flag keeps this second failure from
        // opening another.
        if(!isConnectAssignWifi(this)){
            ShowWifiNameError();
        }
    }

    /**
     * The flag keeps repeated checks from stacking several dialogs. Closing the dialog in any way
     * clears it again.
     */
    public void ShowWifiNameError(){
        if(!m_isShowWifiErrorDialog) {
            m_isShowWifiErrorDialog = true;
          if(m_wifiErrorBuilder != null)  m_wifiErrorBuilder.show();
        }
    }

    /**
     * Only on API levels above 21, and only when write-storage access is missing, it asks for the
     * whole list under request code 100. The call does not block, so onCreate carries on while the
     * system prompt is pending.
     */
    private void initPermission() {
        // 动态获取权限
        if(Build.VERSION.SDK_INT > 21) {
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.INTERNET, Manifest.permission.DISABLE_KEYGUARD, Manifest.permission.READ_PHONE_STATE}, 100);
            }
        }
    }

    /**
     * The one builder is kept and reused; each show() creates a new dialog from it. "Yes" also
     * opens the system Wi-Fi settings, and onRestart checks the network again when the user comes
     * back.
     */
    public void initErrorDialog(){
            m_wifiErrorBuilder=new AlertDialog.Builder(this)
                    .setTitle("提示").setMessage("尚未能连接到设备网络WIFI，是否现在去设置?")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which) {
                            m_isShowWifiErrorDialog = false;
                            dialog.cancel();
                            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS );

                            startActivity(intent);
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_isShowWifiErrorDialog = false;
                            dialog.cancel();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            m_isShowWifiErrorDialog = false;
                        }
                    });



    }

    /**
     * The setters hand the search service the database file name "font.data", the shared text
     * action, the font reader and the stored configuration; init() is called only after all of
     * them are set.
     */
    public void initFontModeData(){
        this.fontCreatorWriteTextAction = new PXFontCreatorWriteTextAction();
        this.fontCreatorWriteTextAction.setFontLibRead(this.m_fontLibRead);
        this.fontModeSeachService = new PXFontModeSeachService(this.getApplicationContext());
        this.fontModeSeachService.setDbFileName("font.data");
        this.fontModeSeachService.setFontCreatorWriteTextAction(this.fontCreatorWriteTextAction);
        this.fontModeSeachService.setFontLibRead(this.m_fontLibRead);
        this.fontModeSeachService.setSystemConfigure(this.mSystemConfigure);
        this.fontModeSeachService.init();
    }

    protected void initTextSet(){
        m_editLedText = findViewById(R.id.edt_ledtext);
        m_btnTextSet = findViewById(R.id.btn_text_set);
        m_btnTextRotx = findViewById(R.id.btn_test_rotx);
        m_btnTextSet.setOnClickListener(this);
    }

    private EditText m_editTimeText;
    private Button m_btnTimeSet;
    private Button m_btnOnlyShowDate;
    private Button m_btnNoShowDate;
    protected  void initTimeSet(){
        m_btnTimeSet = findViewById(R.id.btn_time_set);
        m_btnOnlyShowDate = findViewById(R.id.btn_only_showdate);
        m_btnNoShowDate = findViewById(R.id.btn_only_noshowdate);
        m_editTimeText = findViewById(R.id.edt_time_text);
        m_editTimeText.setEnabled(false);
        m_btnTimeSet.setOnClickListener(this);
        m_btnOnlyShowDate.setOnClickListener(this);
        m_btnNoShowDate.setOnClickListener(this);
        // The task runs on the timer's own thread, so it posts a message instead of touching the
        // view; the first tick comes after 300 ms, then one every 1000 ms.
        Timer mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = readActionHandle.obtainMessage();
                msg.what = MSG_UPDATETIMESHOW;
                readActionHandle.sendMessage(msg);
            }
        },300,1000);
    }

    private EditText m_editSpeedText;
    private Button m_btnSpeedSet;
    /**
     * The raw speed text goes unchecked to WriteSpeedAction; a null queue from it leads to the
     * "wrong format" toast in onClick.
     */
    protected void initSpeed(){
        m_editSpeedText = findViewById(R.id.edt_text_speed);
        m_btnSpeedSet = findViewById(R.id.btn_speed_set);
        m_btnSpeedSet.setOnClickListener(this);
    }

    private Button m_btnRecordSave;
    private Button m_btnRecordChoose;
    private Button m_btnRecordClean;
    /**
     * One listener serves all three record buttons and tells them apart by view identity.
     */
    protected void initRecord(){
        m_btnRecordSave = findViewById(R.id.btn_record_save);
        m_btnRecordChoose = findViewById(R.id.btn_record_perious);
        m_btnRecordClean = findViewById(R.id.btn_record_clean);
        m_btnRecordChoose.setOnClickListener(mRecordClickListener);
        m_btnRecordSave.setOnClickListener(mRecordClickListener);
        m_btnRecordClean.setOnClickListener(mRecordClickListener);
    }

    /**
     * The download manager is itself the click listener of the update button; it needs
     * mSystemConfigure and m_wifiManager, so both must exist before this runs.
     */
    protected void initUpdateFontDatabase(){
        m_btnUpdateFont = findViewById(R.id.btn_update);
        fontDatabaseDownloadMgr = new PXFontDatabaseDownload(this,getApplicationContext());
        fontDatabaseDownloadMgr.setSystemConfigure(this.mSystemConfigure);
        fontDatabaseDownloadMgr.setWifiManager(this.m_wifiManager);
        fontDatabaseDownloadMgr.init();
        m_btnUpdateFont.setOnClickListener(fontDatabaseDownloadMgr);
    }

    /**
     * Copies the stored font family and rotation setting into SystemParam, the object later shared
     * with the font reader and search service.
     */
    protected void initSystemConf(){
        this.mSystemConfigure = new SystemConfigureData(this);
        this.mSystemParam = new SystemParam();
        this.mSystemParam.setSpFontFamily(this.mSystemConfigure.getFontFamily());
        this.mSystemParam.setSpRtx(this.mSystemConfigure.getRtx());
    }

    /**
     * Family code 0 shows 黑体 and 1 shows 宋体; any other code, such as 2 from the chooser (Calibri),
     * leaves the layout's own button text.
     */
    protected void initSetFontFamily(){
        m_btnSetFontFamily = findViewById(R.id.btn_cfg_fontfamily);
        m_btnSetFontFamily.setOnClickListener(mFontFamilyChooseListener);
        if(this.mSystemParam.getSpFontFamily() == 0){
            m_btnSetFontFamily.setText("黑体");
        }else if(this.mSystemParam.getSpFontFamily() == 1){
            m_btnSetFontFamily.setText("宋体");
        }
    }

    /**
     * The manager gets both the application context and this activity, and starts listing Wi-Fi
     * networks at once.
     */
    protected void initWifiManager(){
        m_wifiManager = new PXWifiManager(this.getApplicationContext(),this);
        m_wifiManager.startQueryWifiList();
    }

    private EditText m_editLedText;
    @Override
    public void onClick(View v) {
        // Every button needs the sign's network; off it, only the Wi-Fi dialog appears and nothing
        // is built or sent.
        if(!isConnectAssignWifi(this)){
            ShowWifiNameError();
            return;
        }
        // Stays null when the view matches no branch, which ends in the format toast below.
        Queue<byte[]> dataQueue = null;
        // The text is normalised by FontStringFormatter and rendered with the chosen family,
        // direction 1 when the rotate toggle is on, 0 otherwise. A null queue means some character
        // could not be rendered; getErrWord names it, and the early return skips the format toast.
        if(v == this.m_btnTextSet){
            String text = m_editLedText.getText().toString();
            text = FontStringFormatter.replace(text);
            this.fontModeSeachService.setText(text);
            this.fontModeSeachService.setSystemParam(this.mSystemParam);
            this.fontModeSeachService.setFamilay(this.mSystemParam.getSpFontFamily());
            this.fontModeSeachService.setDirect(this.m_btnTextRotx.isChecked()?1:0);
            dataQueue = fontModeSeachService.executeSet();

            if(dataQueue == null){
                Log.v(TAG, "生成字模失败.");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("错误");
                builder.setMessage("生成字模失败，【 "+this.fontModeSeachService.getErrWord()+" 】无法生成.");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                return;
            }
        } else if(v == this.m_btnSpeedSet){
            String itext = this.m_editSpeedText.getText().toString();
            dataQueue = new WriteSpeedAction(itext).execute();
        } else if(v == this.m_btnTimeSet){
             dataQueue = new WriteTimeActon().execute();
        } else if(v == m_btnOnlyShowDate){
            WriteOnlyShowDate action = new WriteOnlyShowDate();
            action.setShowModel(WriteOnlyShowDate.SHOW_ONLYDATE);
            dataQueue = action.execute();
        } else if(v == m_btnNoShowDate){
            WriteOnlyShowDate action = new WriteOnlyShowDate();
            action.setShowModel(WriteOnlyShowDate.SHOW_NODATE);
            dataQueue = action.execute();
        }

        // When canAddData is false a previous queue is still being sent; the new queue is dropped,
        // not held for later.
        if(dataQueue != null){
        // 添加数据屏幕队列，发送队列。
            if(this.m_tcpClientManager.canAddData()){
                this.m_tcpClientManager.addData(dataQueue);
            } else{
                this.showExecuteResultDialog("请等待上一次操作完成.");
            }
        } else {
            Toast.makeText(getApplicationContext(),"数据格式不正确，请检查后重试",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Calendar months start at 0, hence the +1. Fields are not zero-padded, so 8 h 5 min 3 s gives
     * "8:5:3 " after the two-space gap following the date.
     */
    protected String getCurrentTimeStr(){
            String dateStr = "";
            Calendar c = Calendar.getInstance();
            String year = Integer.toString(c.get(Calendar.YEAR))+"年";
            dateStr += year;
            dateStr += Integer.toString(c.get(Calendar.MONTH)+1)+"月";
            dateStr += Integer.toString(c.get(Calendar.DAY_OF_MONTH))+"日";
            dateStr += "  ";
            dateStr += Integer.toString(c.get(Calendar.HOUR_OF_DAY))+":";
            dateStr += Integer.toString(c.get(Calendar.MINUTE))+":";
            dateStr += Integer.toString(c.get(Calendar.SECOND))+" ";
            return dateStr;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.m_isInitFinish){
            if(!isConnectAssignWifi(this)){
                ShowWifiNameError();
            }
        }
        Log.v(TAG,"Hello onResume=============>");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ending the process also stops checkWifiThread and the clock timer, neither of which has
        // an exit of its own.
        System.exit(0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Cleared before the Wi-Fi check, so checkWifiThread connects once the phone joins the
        // sign's network.
        m_isPause = false;
        m_isOpenSecondActivity = false;
        if(!isConnectAssignWifi(this)){
            ShowWifiNameError();
        }
    }

    @Override
    protected void onStop() {
        // With m_isPause set, checkWifiThread closes the TCP client unless RecordActivity was
        // opened, which sets m_isOpenSecondActivity first.
        m_isPause = true;
        super.onStop();
    }

    /**
     * Created on the main thread, so handleMessage runs there and may update views and show
     * dialogs for messages sent from the TCP and timer threads.
     */
    private Handler readActionHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_WRITEFINISH:
                    showExecuteResultDialog("设置成功");
                    break;
                case MSG_WRITEFAIL:
                    String string = "设置失败，请检查网络后重试。尝试以下操作： \n";
                    string += "1. 切换到指定WIFI. \n";
                    string += "2. 关闭移动数据.";
                    showExecuteResultDialog(string);
                    break;
                case MSG_CONNECTFAIL:
                    Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CONNECTOK:
                    Toast.makeText(getApplicationContext(), "网络连接成功", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_UPDATETIMESHOW:
                    m_editTimeText.setText(getCurrentTimeStr());
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * The pause and lock branches continue straight to the next check without the 10 ms sleep. On
     * the Wi-Fi branch newTcpClient makes a client only when none is running, so calling it every
     * pass leaves a live connection alone.
     */
    protected Thread checkWifiThread = new Thread(){
        @Override
        public void run() {
            while(true) {
                if (m_isPause && !m_isOpenSecondActivity) {
                      // Closed only if still running, so a client that has already exited is not
                      // closed twice.
                      if(!m_tcpClientManager.isExit()) m_tcpClientManager.closeThread();
                      continue;
                }
                if(isLockedScreen()){
                    if(!m_tcpClientManager.isExit()) m_tcpClientManager.closeThread();
                    continue;
                }

                if (!isConnectAssignWifi(HomeActivity.this)) {
                    synchronized (this){
                        m_tcpClientManager.closeThread();
                    }
                } else {
                    newTcpClient();
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * The result is chosen by resultCode, not requestCode. A missing "index" extra defaults to -1,
     * and the size check skips any index past the current history.
     */
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        if(resultCode == RecordActivity.CONST_GET){
            int index = data.getIntExtra("index",-1);
            if(index != -1 && index < m_systemRecordData.getHistory().size()){
                String text = m_systemRecordData.getHistory().get(index);
                m_editLedText.setText(text);
            }
        }
        // A tap also hands back the rows long-pressed before it, deleted after the pick.
        if(resultCode == RecordActivity.CONST_GET || resultCode == RecordActivity.CONST_DEL){
             // List.remove(Object) drops only the first equal entry: history ["A","B","A"] with
             // dels ["A"] becomes ["B","A"]. The list is saved once after all removals.
             ArrayList<String> dels =  data.getStringArrayListExtra("del");
             if(dels != null){
                 for(String item:dels){
                     m_systemRecordData.getHistory().remove(item);
                 }
                 m_systemRecordData.save();
             }
         }
    }

    // Set on the main thread and read by checkWifiThread, which must see each change.
    private volatile Boolean m_isOpenSecondActivity = false;
    /**
     * Only touched on the main thread, unlike the two volatile flags beside it.
     */
    private Boolean m_isInitFinish = false;
    private volatile Boolean m_isPause = false;

    private PowerManager m_pm;
    private KeyguardManager m_km;
    private FontLibRead m_fontLibRead;
    private SystemHistoryData m_systemRecordData;
    /**
     * Opening RecordActivity sets m_isOpenSecondActivity first so onStop does not drop the
     * connection, and passes the history list as "Data" under request code 0. Save refuses
     * whitespace-only text but stores the untrimmed text and allows duplicates; Clean empties only
     * the edit box, never the history.
     */
    private View.OnClickListener mRecordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == m_btnRecordChoose){
                m_isOpenSecondActivity = true;
                Intent eintent = new Intent(HomeActivity.this,RecordActivity.class);
                eintent.putStringArrayListExtra("Data",m_systemRecordData.getHistory());
                startActivityForResult(eintent,0);
            } else if(v == m_btnRecordSave){
                String value = m_editLedText.getText().toString();
                if(value.trim().length() > 0){
                    m_systemRecordData.getHistory().add(value);
                    m_systemRecordData.save();
                    Toast.makeText(getApplicationContext(),"文本已保存到记录列表",Toast.LENGTH_SHORT).show();
                } else{
                    Toast.makeText(getApplicationContext(),"没有需要保存的数据",Toast.LENGTH_SHORT).show();
                }
            } else if(v == m_btnRecordClean){
                m_editLedText.setText("");
            }
        }
    };

    private TcpClientManager m_tcpClientManager;
    /**
     * Called from the main thread in onCreate and from checkWifiThread; a new client replaces the
     * old one only when there is none or it has exited, and it reports through readActionHandle.
     */
    protected void newTcpClient(){
        if(this.m_tcpClientManager == null || this.m_tcpClientManager.isExit()){
            this.m_tcpClientManager = new TcpClientManager(this.readActionHandle,this.m_wifiManager);
            // The sign's address may be set as SYSTEM_HOST in sys.cfg; absent, the default stays.
            this.m_tcpClientManager.HOST = mSystemConfigure.getConf("SYSTEM_HOST", this.m_tcpClientManager.HOST);
            this.m_tcpClientManager.start();
        }
    }

    /**
     * A screen that is off or a keyguard that is showing both count as locked, which makes
     * checkWifiThread close the connection.
     */
    public boolean isLockedScreen()
    {

        return !m_pm.isScreenOn() || m_km.inKeyguardRestrictedInputMode();
    }

    /**
     * The chosen row index becomes the family code (0 黑体, 1 宋体, 2 Calibri). It updates
     * mSystemParam at once, so the next text send uses it, and is written to the configuration
     * under SC_CONF_FONTFAMILY and saved.
     */
    private View.OnClickListener mFontFamilyChooseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this,
                    android.R.style.Theme_Holo_Light_Dialog);
            builder.setTitle("选择字体");
            final String[] familyArray = new String[]{"黑体","宋体","Calibri"};
            builder.setItems(familyArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_btnSetFontFamily.setText(familyArray[which]);
                    HomeActivity.this.mSystemParam.setSpFontFamily(which);
                    mSystemConfigure.append(SystemConst.SC_CONF_FONTFAMILY, String.valueOf(HomeActivity.this.mSystemParam.getSpFontFamily()));
                    mSystemConfigure.save();
                }
            });
            builder.show();
        }
    };

    /**
     * Builds a new dialog in the Holo light style for each call, used for send results and the
     * "wait for the last operation" notice.
     */
    public void showExecuteResultDialog(String string){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                android.R.style.Theme_Holo_Light_Dialog);
        builder.setTitle("操作结果");
        builder.setMessage(string);
        builder.setPositiveButton( "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                builder.show().dismiss();
            }
        });
        builder.show();
    }

}
