/*
 * Checks the saved-text history. The save button adds the text box to SystemHistoryData, and the
 * newest entry fills the box on the next start. RecordActivity lists the entries oldest first,
 * returns a tapped one and deletes long-pressed ones. Each RecordActivity is built from the intent
 * HomeActivity started, and its result is handed back through returnResult. Also covers an
 * unreadable history file and the limit of ten entries.
 */
package com.raltanor.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.puxiang.led.R;
import com.raltanor.config.SystemHistoryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestSupport {

    private void save(HomeActivity home, String text) {
        type(home, text);
        home.findViewById(R.id.btn_record_save).performClick();
    }

    private String text(HomeActivity home) {
        return ((EditText) home.findViewById(R.id.edt_ledtext)).getText().toString();
    }

    /** Opens RecordActivity from the choose button, as HomeActivity starts it. */
    private RecordActivity openRecords(HomeActivity home) {
        // getNextStartedActivity takes started intents in order, so the loop skips others, such as
        // a permission request, until it reaches RecordActivity's.
        home.findViewById(R.id.btn_record_perious).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        while (!RecordActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(home).getNextStartedActivity();
        }
        // Building from that intent gives RecordActivity the extras HomeActivity put on it.
        return Robolectric.buildActivity(RecordActivity.class, started).setup().get();
    }

    private void returnResult(HomeActivity home, RecordActivity records) {
        // Delivers RecordActivity's code and data to HomeActivity's result handling, as the
        // platform would after RecordActivity finishes.
        shadowOf(home).receiveResult(new Intent(home, RecordActivity.class),
                shadowOf(records).getResultCode(), shadowOf(records).getResultIntent());
    }

    @Test
    public void savedTextsAreRestoredChosenAndDeleted() {
        HomeActivity home = startApp();
        save(home, "第一条");
        save(home, "第二条");
        assertEquals("文本已保存到记录列表", ShadowToast.getTextOfLatestToast());
        save(home, "   ");
        // Whitespace-only text is not saved; the list below holds only the two real entries.
        assertEquals("没有需要保存的数据", ShadowToast.getTextOfLatestToast());
        // Clearing the box leaves the history alone, so the next start still shows 第二条.
        home.findViewById(R.id.btn_record_clean).performClick();
        assertEquals("", text(home));

        HomeActivity again = startApp();
        assertEquals("第二条", text(again));

        RecordActivity records = openRecords(again);
        ListView list = records.findViewById(R.id.rec_list_context);
        assertEquals(2, list.getCount());
        // Row 0 is the oldest entry, so a tap returns CONST_GET with 第一条.
        shadowOf(list).performItemClick(0);
        assertEquals(RecordActivity.CONST_GET, shadowOf(records).getResultCode());
        returnResult(again, records);
        assertEquals("第一条", text(again));

        records = openRecords(again);
        list = records.findViewById(R.id.rec_list_context);
        // A long press marks row 0, and the get button then deletes it, leaving only 第二条.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        records.findViewById(R.id.rec_btn_get).performClick();
        returnResult(again, records);
        assertEquals(Arrays.asList("第二条"), new SystemHistoryData(context()).getHistory());

        records = openRecords(again);
        list = records.findViewById(R.id.rec_list_context);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Cancel after a long press deletes nothing and returns RESULT_CANCELED.
        records.findViewById(R.id.rec_btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(records).getResultCode());
        returnResult(again, records);
        assertEquals(Arrays.asList("第二条"), new SystemHistoryData(context()).getHistory());

        // A tap after a long press picks the row shown and deletes the long-pressed one.
        save(again, "第三条");
        records = openRecords(again);
        list = records.findViewById(R.id.rec_list_context);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The box is emptied so that the text checked below can only come from the tap.
        type(again, "");
        // The list is [第二条, 第三条] before the tap: 第二条 is deleted and the box gets 第三条.
        shadowOf(list).performItemClick(0);
        returnResult(again, records);
        assertEquals("第三条", text(again));
        assertEquals(Arrays.asList("第三条"), new SystemHistoryData(context()).getHistory());
    }

    @Test
    public void unreadableHistoryStartsEmpty() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE; the file is replaced with bytes that are not a saved
        // list.
        try (OutputStream out = context().openFileOutput(SystemHistoryData.CONFIGDATA_FILENAME, 0)) {
            out.write("not a list".getBytes());
        }
        HomeActivity home = startApp();
        // The start still works with an empty box, and the next save writes a fresh list of one.
        assertEquals("", text(home));
        save(home, "新的");
        assertEquals(Arrays.asList("新的"), new SystemHistoryData(context()).getHistory());
    }

    @Test
    public void historyKeepsTheTenNewest() {
        HomeActivity home = startApp();
        // Twelve saves keep ten, so 文字1 and 文字2 are dropped and the oldest kept is 文字3.
        for (int i = 1; i <= 12; i++) save(home, "文字" + i);
        SystemHistoryData history = new SystemHistoryData(context());
        assertEquals(10, history.getHistory().size());
        assertEquals("文字3", history.getHistory().get(0));
        assertEquals("文字12", text(startApp()));
    }
}
