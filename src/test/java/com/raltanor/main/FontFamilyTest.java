/*
 * Checks the font-family button. It shows 宋体 on a fresh start. Picking list item 0 shows 黑体 and
 * stores family 0 in the settings, and each later start shows the stored choice again.
 */
package com.raltanor.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.puxiang.led.R;
import com.raltanor.config.SystemConfigureData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FontFamilyTest extends AppTestSupport {

    private String family(HomeActivity home) {
        return ((Button) home.findViewById(R.id.btn_cfg_fontfamily)).getText().toString();
    }

    @Test
    public void chosenFamilyIsShownKeptAndRestored() {
        HomeActivity home = startApp();
        assertEquals("宋体", family(home));

        home.findViewById(R.id.btn_cfg_fontfamily).performClick();
        // clickOnItem picks by position in the list dialog that the button opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("黑体", family(home));
        assertEquals(0, new SystemConfigureData(context()).getFontFamily());
        // A second start reads the family back from the saved settings rather than from the first
        // screen.
        assertEquals("黑体", family(startApp()));

        home.findViewById(R.id.btn_cfg_fontfamily).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Item 2 maps to Calibri, and that choice is also saved for the next start.
        assertEquals("Calibri", family(startApp()));
    }
}
