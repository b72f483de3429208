package com.raltanor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.puxiang.led.R;
import com.raltanor.config.SystemConfigureData;

import ledsign.LedSign;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: the phone's Wi-Fi, the app's settings and its start. */
public abstract class AppTestSupport {
    private final List<HomeActivity> started = new ArrayList<>();

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets the phone's Wi-Fi address and network name as Robolectric's Wi-Fi shadow holds them. */
    protected void wifi(String ip, String ssid) throws Exception {
        WifiManager wifiManager = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager.getConnectionInfo()).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifiManager.getConnectionInfo()).setSSID(ssid);
    }

    /** Writes one key of the app's sys.cfg, as the app's own settings store keeps it. */
    protected void setting(String key, String value) {
        SystemConfigureData configure = new SystemConfigureData(context());
        configure.append(key, value);
        configure.save();
    }

    /** The 32 bytes of GB2312 code row,column in one of the app's bitmap font files. */
    protected byte[] fontGlyph(int file, int row, int column) throws Exception {
        byte[] font = new byte[94 * 94 * 32];
        try (InputStream in = context().getResources().openRawResource(file)) {
            new DataInputStream(in).readFully(font);
        }
        int offset = ((row - 0xA1) * 94 + (column - 0xA1)) * 32;
        return Arrays.copyOfRange(font, offset, offset + 32);
    }

    /** Starts the app's launcher screen. It is never destroyed: its onDestroy exits the process. */
    protected HomeActivity startApp() {
        HomeActivity activity = started(Robolectric.buildActivity(HomeActivity.class).setup().get());
        idle();
        return activity;
    }

    protected HomeActivity started(HomeActivity activity) {
        started.add(activity);
        return activity;
    }

    /**
     * The screens a test started live on with their clock timers. Once the test ends, their
     * messages go to a handler that does nothing, so none reaches a view while the next test is
     * set up.
     */
    @After
    public void quietScreens() throws Exception {
        Field handler = HomeActivity.class.getDeclaredField("readActionHandle");
        handler.setAccessible(true);
        for (HomeActivity activity : started) handler.set(activity, new Handler(Looper.getMainLooper()));
    }

    protected static void type(HomeActivity home, String text) {
        ((EditText) home.findViewById(R.id.edt_ledtext)).setText(text);
    }

    /** Presses a button and waits for the 设置成功 dialog; returns what the sign received. */
    protected byte[] send(HomeActivity home, LedSign sign, int button) throws Exception {
        sign.clear();
        home.findViewById(button).performClick();
        assertTrue(waitFor(() -> dialogMessage().equals("设置成功")));
        byte[] received = sign.received();
        dismissDialog();
        return received;
    }

    /** Sends the text; checks the 48 10 header and the block count, and returns the blocks. */
    protected byte[] sendText(HomeActivity home, LedSign sign, String text) throws Exception {
        type(home, text);
        byte[] received = send(home, sign, R.id.btn_text_set);
        assertEquals(0x48, received[0]);
        assertEquals(0x10, received[1]);
        int blocks = (received[2] & 0xFF) << 8 | (received[3] & 0xFF);
        assertTrue(blocks > 0);
        assertEquals(4 + 32 * blocks, received.length);
        return Arrays.copyOfRange(received, 4, received.length);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 10000);
    }

    protected boolean waitFor(BooleanSupplier condition, int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    protected static void dismissDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) dialog.dismiss();
    }

    /** The dialog showing a list of choices, or null. */
    protected static AlertDialog chooser() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && dialog.getListView() != null ? dialog : null;
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
