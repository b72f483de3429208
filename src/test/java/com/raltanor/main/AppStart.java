package com.raltanor.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.puxiang.led.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: the README's start command. It starts the app from HomeActivity under Robolectric,
 * the app's host here, and prints what the screen shows. Settings, all optional:
 * -Dwifi.ip and -Dwifi.ssid the phone's Wi-Fi, -Dapp.text text typed into the text box,
 * -Dapp.press buttons pressed in turn (ids, comma separated), -Dapp.seconds how long it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        wifi(System.getProperty("wifi.ip", "192.168.1.20"), System.getProperty("wifi.ssid", "home"));
        HomeActivity home = startApp();
        show(home);
        if (System.getProperty("app.text") != null) {
            ((EditText) home.findViewById(R.id.edt_ledtext)).setText(System.getProperty("app.text"));
        }
        for (String name : System.getProperty("app.press", "").split(",")) {
            if (name.isEmpty()) continue;
            System.out.println("press " + name);
            home.findViewById(home.getResources().getIdentifier(name, "id", home.getPackageName())).performClick();
            waitFor(() -> false, 3000);
        }
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("app.seconds", 3);
        while (System.currentTimeMillis() < end) waitFor(() -> false, 1000);
        show(home);
    }

    private void show(HomeActivity home) {
        views(home.getWindow().getDecorView());
        System.out.println("dialog: " + dialogMessage());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void views(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView && view.getId() >>> 24 == 0x7f) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
    }
}
