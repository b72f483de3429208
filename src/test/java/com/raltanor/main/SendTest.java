package com.raltanor.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ToggleButton;

import com.puxiang.led.R;

import ledsign.LedSign;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SendTest extends AppTestSupport {
    /**
     * sendFailures replaces the sign, so signOff closes whichever one is current.
     */
    private LedSign sign;

    @Before
    public void signOnItsNetwork() throws Exception {
        sign = new LedSign(8899);
        setting("SYSTEM_HOST", "127.0.0.1");
        wifi("10.10.100.100", "\"USR-WIFI232-A\"");
    }

    @After
    public void signOff() throws Exception {
        if (sign != null) sign.close();
    }

    /**
     * Each int keeps only its low 8 bits, so values such as 0x99 can be written as ints.
     */
    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    @Test
    public void textIsSentAsGlyphBlocksFromTheFontFiles() throws Exception {
        HomeActivity home = startApp();
        byte[] blocks = sendText(home, sign, "中A;b");

        // 中 (D6 D0) from gbsimsun16 (宋体, the default family), one blank column before it.
        byte[] glyph = fontGlyph(R.raw.gbsimsun16, 0xD6, 0xD0);
        for (int row = 0; row < 16; row++) {
            // The blank column before 中 shifts each 16-bit font row right by one: a row of 0x8001
            // is sent as 0x40 0x00, and its last bit moves into the next block.
            int glyphRow = (glyph[2 * row] & 0xFF) << 8 | (glyph[2 * row + 1] & 0xFF);
            assertEquals((byte) (glyphRow >> 9), blocks[2 * row]);
            assertEquals((byte) (glyphRow >> 1), blocks[2 * row + 1]);
        }

        ((ToggleButton) home.findViewById(R.id.btn_test_rotx)).setChecked(true);
        // The rotation toggle changes the glyph bytes sent for the same text.
        assertFalse(Arrays.equals(blocks, sendText(home, sign, "中A;b")));
    }

    @Test
    public void characterOutsideGb2312IsDrawnFromTheTtcAndUndrawableOneIsNamed() throws Exception {
        HomeActivity home = startApp();
        byte[] blocks = sendText(home, sign, "ß");
        // ß is outside GB2312 and comes from the TTC font. ISO-8859-1 maps each byte to one char,
        // so any nonzero char means something was drawn.
        assertTrue(new String(blocks, "ISO-8859-1").chars().anyMatch(b -> b != 0));

        sign.clear();
        // The zero-width space cannot be drawn, so the dialog names it. The sign receives nothing,
        // although 中 alone could be drawn.
        type(home, "中\u200B");
        home.findViewById(R.id.btn_text_set).performClick();
        idle();
        assertEquals("生成字模失败，【 \u200B 】无法生成.", dialogMessage());
        Thread.sleep(1000);
        assertEquals(0, sign.received().length);
    }

    @Test
    public void speedIsSentOnlyInRange() throws Exception {
        HomeActivity home = startApp();
        EditText speed = home.findViewById(R.id.edt_text_speed);
        speed.setText("10");
        // Speed 10 goes out as 0x0A after the 53 99 01 header.
        assertArrayEquals(bytes(0x53, 0x99, 0x01, 0x0A), send(home, sign, R.id.btn_speed_set));

        sign.clear();
        // An empty value, 0 and 300 are each rejected with a toast, and nothing reaches the sign.
        // The toast is reset so each check sees its own.
        for (String wrong : new String[] {"", "0", "300"}) {
            speed.setText(wrong);
            home.findViewById(R.id.btn_speed_set).performClick();
            assertEquals("数据格式不正确，请检查后重试", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        Thread.sleep(1000);
        assertEquals(0, sign.received().length);
    }

    /**
     * Packs two decimal digits into one byte: 59 becomes 5 * 16 + 9 = 0x59.
     */
    private static int bcd(int value) {
        return value / 10 * 16 + value % 10;
    }

    private static byte[] clock(Calendar c) {
        // Calendar.SUNDAY is 1, so Monday to Saturday map to 1 to 6 and Sunday to 7; MONTH is
        // zero-based, hence the + 1.
        int weekday = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : c.get(Calendar.DAY_OF_WEEK) - 1;
        return bytes(bcd(c.get(Calendar.MINUTE)), bcd(c.get(Calendar.HOUR_OF_DAY)), bcd(c.get(Calendar.DATE)),
                bcd(c.get(Calendar.MONTH) + 1), weekday, bcd(c.get(Calendar.YEAR) - 2000));
    }

    @Test
    public void clockAndDateLineCommands() throws Exception {
        HomeActivity home = startApp();
        // The clock is read before and after the send, so the test passes when the minute changes
        // in between.
        Calendar before = Calendar.getInstance();
        byte[] time = send(home, sign, R.id.btn_time_set);
        Calendar after = Calendar.getInstance();
        assertEquals(10, time.length);
        assertArrayEquals(bytes(0x54, 0x99, 0x07), Arrays.copyOf(time, 3));
        // Byte 3 is only checked to be a BCD value below 60.
        assertTrue((time[3] & 0xFF) < 0x60 && (time[3] & 0x0F) < 10);
        byte[] rest = Arrays.copyOfRange(time, 4, 10);
        assertTrue(Arrays.equals(clock(before), rest) || Arrays.equals(clock(after), rest));

        // The date line is shown with 0x00 and hidden with 0x88.
        assertArrayEquals(bytes(0x55, 0x99, 0x00), send(home, sign, R.id.btn_only_showdate));
        assertArrayEquals(bytes(0x55, 0x99, 0x88), send(home, sign, R.id.btn_only_noshowdate));
    }

    @Test
    public void sendWorksAfterComingBackOffTheSignNetworkAndJoiningIt() throws Exception {
        wifi("192.168.1.20", "\"home\"");
        ActivityController<HomeActivity> app = Robolectric.buildActivity(HomeActivity.class).setup();
        started(app.get());
        // Pause, stop, restart and resume are run in turn, as when the user leaves the app and
        // comes back.
        app.pause().stop();
        app.restart().resume();
        idle();
        wifi("10.10.100.100", "\"USR-WIFI232-A\"");
        Thread.sleep(1000); // the app's Wi-Fi check starts a new link to the sign
        assertArrayEquals(bytes(0x55, 0x99, 0x00), send(app.get(), sign, R.id.btn_only_showdate));
    }

    @Test
    public void sendFailures() throws Exception {
        // Nothing is listening when the app first connects, so the send ends in 设置失败.
        sign.close();
        HomeActivity home = startApp();
        home.findViewById(R.id.btn_time_set).performClick();
        assertTrue(waitFor(() -> dialogMessage().startsWith("设置失败")));

        // Two quick presses: the second is refused while the first is still running, and the first
        // then succeeds.
        sign = new LedSign(8899);
        home.findViewById(R.id.btn_time_set).performClick();
        home.findViewById(R.id.btn_time_set).performClick();
        assertEquals("请等待上一次操作完成.", dialogMessage());
        assertTrue(waitFor(() -> dialogMessage().equals("设置成功")));

        sign.clear();
        // Off the sign's network the Wi-Fi dialog shows, and after a second the sign still has
        // nothing.
        wifi("192.168.1.20", "\"home\"");
        home.findViewById(R.id.btn_time_set).performClick();
        idle();
        assertEquals("尚未能连接到设备网络WIFI，是否现在去设置?", dialogMessage());
        Thread.sleep(1000);
        assertEquals(0, sign.received().length);
    }
}
