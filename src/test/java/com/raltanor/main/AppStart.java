package com.raltanor.main;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltanor.action.PXDownloadFileNameTask;

import ledsign.LedSign;
import vendorsite.VendorSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Not a test: the README's start command. It starts the app from HomeActivity under Robolectric,
 * the app's host here, with the stand-in sign on 127.0.0.1:8899 (unless one runs already) as its
 * SYSTEM_HOST, and prints what the screen shows and the sign receives. Settings, all optional:
 * -Dwifi.ip and -Dwifi.ssid the phone's Wi-Fi, -Dapp.text text typed into the text box,
 * -Dapp.press buttons pressed in turn (ids, comma separated), -Dapp.seconds how long it runs,
 * -Dvendor.folder a folder whose files the stand-in vendor site lists for the font update.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        wifi(System.getProperty("wifi.ip", "10.10.100.100"), System.getProperty("wifi.ssid", "\"USR-WIFI232-A\""));
        setting("SYSTEM_HOST", "127.0.0.1");
        LedSign sign = null;
        try {
            sign = new LedSign(8899);
        } catch (IOException inUse) {
            System.out.println("a stand-in sign runs already on 8899");
        }
        VendorSite site = null;
        if (System.getProperty("vendor.folder") != null) {
            site = new VendorSite(new File(System.getProperty("vendor.folder")), 0);
            PXDownloadFileNameTask.PX_PAGE_DOWNLOAD_URL = site.pageUrl();
        }
        HomeActivity home = startApp();
        show(home);
        if (System.getProperty("app.text") != null) {
            type(home, System.getProperty("app.text"));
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
        if (sign != null) sign.close();
        if (site != null) site.close();
    }

    private void show(HomeActivity home) {
        views(home.getWindow().getDecorView());
        System.out.println("dialog: " + dialogMessage());
        if (chooser() != null) System.out.println("dialog items: " + Arrays.toString(shadowOf(chooser()).getItems()));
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
