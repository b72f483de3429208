package com.raltanor.util;

import static org.junit.Assert.assertArrayEquals;

import com.puxiang.led.R;
import com.raltanor.main.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FontLibReadTest extends AppTestSupport {

    private FontLibRead reader(int family) {
        SystemParam param = new SystemParam();
        param.setSpFontFamily(family);
        FontLibRead read = new FontLibRead(context());
        read.setSystemParam(param);
        return read;
    }

    @Test
    public void familyPicksTheFontFileAndCodesPickTheGlyph() throws Exception {
        byte[] zhong = {(byte) 0xD6, (byte) 0xD0};
        assertArrayEquals(fontGlyph(R.raw.hzk16h, 0xD6, 0xD0), reader(0).readWord(zhong, 1));
        assertArrayEquals(fontGlyph(R.raw.gbsimsun16, 0xD6, 0xD0), reader(1).readWord(zhong, 1));
        assertArrayEquals(fontGlyph(R.raw.hzk16h, 0xD6, 0xD0), reader(2).readWord(zhong, 1));

        // ASCII is read as its full-width form in row A3: 'A' is A3 C1.
        byte[] two = reader(1).readAscii(new int[] {'A', '!'}, 2);
        assertArrayEquals(fontGlyph(R.raw.gbsimsun16, 0xA3, 0xC1), Arrays.copyOf(two, 32));
        assertArrayEquals(fontGlyph(R.raw.gbsimsun16, 0xA3, 0xA1), Arrays.copyOfRange(two, 32, 64));
    }
}
