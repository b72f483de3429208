package com.raltanor.util;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.puxiang.led.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FontLibReadTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private byte[] glyph(int file, int row, int column) throws Exception {
        byte[] font = new byte[94 * 94 * 32];
        try (InputStream in = context.getResources().openRawResource(file)) {
            new DataInputStream(in).readFully(font);
        }
        int offset = ((row - 0xA1) * 94 + (column - 0xA1)) * 32;
        return Arrays.copyOfRange(font, offset, offset + 32);
    }

    private FontLibRead reader(int family) {
        SystemParam param = new SystemParam();
        param.setSpFontFamily(family);
        FontLibRead read = new FontLibRead(context);
        read.setSystemParam(param);
        return read;
    }

    @Test
    public void familyPicksTheFontFileAndCodesPickTheGlyph() throws Exception {
        byte[] zhong = {(byte) 0xD6, (byte) 0xD0};
        assertArrayEquals(glyph(R.raw.hzk16h, 0xD6, 0xD0), reader(0).readWord(zhong, 1));
        assertArrayEquals(glyph(R.raw.gbsimsun16, 0xD6, 0xD0), reader(1).readWord(zhong, 1));
        assertArrayEquals(glyph(R.raw.hzk16h, 0xD6, 0xD0), reader(2).readWord(zhong, 1));

        // ASCII is read as its full-width form in row A3: 'A' is A3 C1.
        byte[] two = reader(1).readAscii(new int[] {'A', '!'}, 2);
        assertArrayEquals(glyph(R.raw.gbsimsun16, 0xA3, 0xC1), Arrays.copyOf(two, 32));
        assertArrayEquals(glyph(R.raw.gbsimsun16, 0xA3, 0xA1), Arrays.copyOfRange(two, 32, 64));
    }
}
