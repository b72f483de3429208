/*
 * Checks the first screen off the sign's network. All controls are present, and the clock box
 * fills and then changes. The dialog asks to go to Wi-Fi settings, and its positive button starts
 * ACTION_WIFI_SETTINGS. Also checks that PXWifiManager.checkWifi(0) returns 100 with a dialog when
 * no sign network is saved, and that the Wi-Fi state broadcast reaches the app's listener.
 */
package com.raltanor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;

import com.puxiang.led.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void startOffTheSignNetworkShowsControlsClockAndWifiDialog() throws Exception {
        wifi("192.168.1.20", "home");
        HomeActivity activity = startApp();

        int[] controls = {R.id.edt_ledtext, R.id.edt_time_text, R.id.edt_text_speed, R.id.btn_test_rotx,
                R.id.btn_text_set, R.id.btn_time_set, R.id.btn_only_showdate, R.id.btn_only_noshowdate,
                R.id.btn_speed_set, R.id.btn_record_save, R.id.btn_record_perious, R.id.btn_record_clean,
                R.id.btn_update, R.id.btn_cfg_fontfamily};
        for (int id : controls) assertNotNull(activity.findViewById(id));

        EditText clock = activity.findViewById(R.id.edt_time_text);
        assertTrue(waitFor(() -> clock.getText().length() > 0));
        String first = clock.getText().toString();
        // Each wait runs the looper for up to ten seconds, so this passes only if the clock
        // updates itself.
        assertTrue(waitFor(() -> !clock.getText().toString().equals(first)));

        assertEquals("尚未能连接到设备网络WIFI，是否现在去设置?", dialogMessage());
        // Back dismisses the dialog, and the time button brings it up again because the phone is
        // still off the sign's network.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle();
        activity.findViewById(R.id.btn_time_set).performClick();
        idle();
        assertEquals("尚未能连接到设备网络WIFI，是否现在去设置?", dialogMessage());
        shadowOf(activity).getNextStartedActivity(); // the runtime permission request
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the system Wi-Fi settings.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
    }

    @Test
    public void signWifiCheckFailsWithoutASavedSignNetwork() throws Exception {
        wifi("192.168.1.20", "\"home\"");
        HomeActivity activity = startApp();
        // Here, with no sign network saved, checkWifi returns 100 and shows the first-use dialog.
        assertEquals(100, new PXWifiManager(context(), activity).checkWifi(0));
        assertEquals("首次使用必须先手动连接设备WIFI.", dialogMessage());
    }

    @Test
    public void wifiStateListenerReceivesTheWifiBroadcast() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The listener's output is caught by replacing System.out. The finally block restores it
        // even if the broadcast throws.
        System.setOut(new PrintStream(printed, true));
        try {
            context().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
            idle();
        } finally {
            System.setOut(out);
        }
        // The line the listener prints shows the broadcast reached it.
        assertTrue(printed.toString().contains("接收WIFI事件"));
    }
}
