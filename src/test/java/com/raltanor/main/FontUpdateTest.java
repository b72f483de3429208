/*
 * Runs the font update against a local VendorSite that lists the files of a temporary folder. The
 * update button fetches that list into a chooser. A picked file is then completed by download(),
 * which does the download service's part and broadcasts the result. On success the file's path is
 * saved as SYSTEM_FONTDATABASE, and the next start draws text from that SQLite database. The
 * second test covers the refusal on the sign's Wi-Fi and a site with no font file.
 */
package com.raltanor.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.puxiang.led.R;
import com.raltanor.action.PXDownloadFileNameTask;
import com.raltanor.config.SystemConfigureData;

import ledsign.LedSign;
import vendorsite.VendorSite;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FontUpdateTest extends AppTestSupport {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by serve and closed after each test by siteOff.
     */
    private VendorSite site;

    @After
    public void siteOff() {
        if (site != null) site.close();
    }

    /**
     * PX_PAGE_DOWNLOAD_URL is static, so the app reads this site's page until another test assigns
     * it again.
     */
    private void serve(File files) throws Exception {
        site = new VendorSite(files, 0);
        PXDownloadFileNameTask.PX_PAGE_DOWNLOAD_URL = site.pageUrl();
    }

    /**
     * All 16 rows get the same two bytes, giving vertical stripes; for example, rows(0x0F, 0xF0)
     * sets columns 4 to 11.
     */
    private static byte[] rows(int left, int right) {
        byte[] glyph = new byte[32];
        for (int i = 0; i < 32; i += 2) {
            glyph[i] = (byte) left;
            glyph[i + 1] = (byte) right;
        }
        return glyph;
    }

    /**
     * Adds one glyph row: the character, type 2, the storage flag and the 32 data bytes.
     */
    private void glyph(SQLiteDatabase db, String word, int flag, byte[] data) {
        ContentValues row = new ContentValues();
        row.put("FA_WORD", word);
        row.put("FA_TYPE", 2);
        row.put("FA_FLAG", flag);
        row.put("FA_DATA", data);
        db.insertOrThrow("T_FONT_BASE", null, row);
    }

    /**
     * Plays the host's download service: ends the last request with the status, after fetching its
     * URI into its destination when the status is a success.
     */
    private String download(int status) throws Exception {
        DownloadManager manager = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager service = shadowOf(manager);
        // The newest request is taken as id count minus one, the last one the app queued.
        long id = service.getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest request = shadowOf(service.getRequest(id));
        File target = new File(request.getDestination().getPath());
        // The destination folder may not exist yet, and Files.write would fail without it.
        target.getParentFile().mkdirs();
        // On failure nothing is fetched, and File.length of a missing file is 0, so the sizes set
        // below are 0.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.write(target.toPath(), in.readAllBytes());
            }
        }
        request.setStatus(status);
        request.setTotalSize(target.length());
        request.setBytesSoFar(target.length());
        // The app learns of the result only through this broadcast with the request id; idle then
        // runs its receiver.
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        return target.getPath();
    }

    @Test
    public void downloadedDatabaseGivesTheGlyphsFromTheNextStart() throws Exception {
        File files = folder.newFolder("site");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(files, "font_v2.data"), null);
        db.execSQL("CREATE TABLE T_FONT_BASE (FA_WORD TEXT, FA_TYPE INTEGER, FA_FLAG INTEGER, FA_DATA BLOB)");
        glyph(db, "中", 0, rows(0x0F, 0xF0)); // flag 0: each byte is stored bit-reversed
        glyph(db, "文", 1, rows(0xC0, 0x03)); // any other flag: stored as sent
        db.close();
        serve(files);
        // The sign's host and a non-sign Wi-Fi: the second test shows that updates are refused on
        // the sign's network.
        setting("SYSTEM_HOST", "127.0.0.1");
        wifi("192.168.1.20", "\"home\"");

        HomeActivity home = startApp();
        home.findViewById(R.id.btn_update).performClick();
        assertTrue(waitFor(() -> chooser() != null));
        shadowOf(chooser()).clickOnItem(0);
        // The first attempt fails, so the error dialog shows and no database path is saved.
        download(DownloadManager.STATUS_FAILED);
        assertEquals("字库下载失败，请检查网络后重试.", dialogMessage());
        assertEquals("", new SystemConfigureData(context()).getConf("SYSTEM_FONTDATABASE", ""));

        home.findViewById(R.id.btn_update).performClick();
        assertTrue(waitFor(() -> chooser() != null));
        // Only the database file is offered.
        assertArrayEquals(new CharSequence[] {"font_v2.data"}, shadowOf(chooser()).getItems());
        shadowOf(chooser()).clickOnItem(0);
        String path = download(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(path, new SystemConfigureData(context()).getConf("SYSTEM_FONTDATABASE", ""));
        assertEquals("字库更新成功，软件即将退出完成更新！", dialogMessage());

        // A new start is needed, because the saved database is read from the next start on; the
        // sign's Wi-Fi is then joined so that text can be sent.
        try (LedSign sign = new LedSign(8899)) {
            wifi("10.10.100.100", "\"USR-WIFI232-A\"");
            HomeActivity next = startApp();
            byte[] blocks = sendText(next, sign, "中文");
            // 中 at columns 1-16 as 0xF00F, 文 at columns 18-33 as 0xC003, in three blocks.
            long strip = 0xF00FL << 31 | 0xC003L << 14;
            // 中 is stored with flag 0 as 0x0F 0xF0 and reversed to 0xF00F; 文 is sent as stored,
            // 0xC003. The 48-bit strip has column c at bit 47 - c.
            byte[] expected = new byte[3 * 32];
            for (int block = 0; block < 3; block++) {
                // Block b takes columns 16b to 16b+15, giving rows of 0x7807, 0xB000 and 0xC000.
                int row = (int) (strip >> (32 - 16 * block)) & 0xFFFF;
                // Every glyph row is the same, so all 16 rows of a block match; each row is sent
                // high byte first.
                for (int r = 0; r < 16; r++) {
                    expected[block * 32 + 2 * r] = (byte) (row >> 8);
                    expected[block * 32 + 2 * r + 1] = (byte) row;
                }
            }
            assertArrayEquals(expected, blocks);
        }
    }

    @Test
    public void updateIsRefusedOnTheSignWifiAndWithoutFontFiles() throws Exception {
        File files = folder.newFolder("site");
        Files.write(new File(files, "readme.txt").toPath(), "no font here".getBytes());
        serve(files);

        // On the sign's Wi-Fi the button refuses at once with a dialog. After a second and a
        // looper run the same message is still shown, so no request followed.
        wifi("10.10.100.100", "\"USR-WIFI232-A\"");
        HomeActivity home = startApp();
        home.findViewById(R.id.btn_update).performClick();
        assertEquals("当前连接的是设备WIFI，不能联网，请切换到可用于联网的WIFI或4G.", dialogMessage());
        Thread.sleep(1000);
        idle();
        assertEquals("当前连接的是设备WIFI，不能联网，请切换到可用于联网的WIFI或4G.", dialogMessage());

        // With normal Wi-Fi the list is requested, but the folder holds only readme.txt, and this
        // ends in the 请求字体库失败 message.
        wifi("192.168.1.20", "\"home\"");
        home.findViewById(R.id.btn_update).performClick();
        assertTrue(waitFor(() -> dialogMessage().equals("请求字体库失败，请联系网站管理员或检查网络.")));
    }
}
