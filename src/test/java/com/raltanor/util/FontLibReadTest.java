/*
 * Checks that FontLibRead chooses the font file from the family setting and the glyph from two
 * code bytes, that ASCII is read as its full-width glyph, that rotated text starts with a glyph
 * count, and how bitmap pixels pack into bytes. Family 0 and 2 both expect the hzk16h glyph;
 * family 1 expects gbsimsun16.
 */
package com.raltanor.util;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.puxiang.led.R;
import com.raltanor.action.WriteTextAction;
import com.raltanor.main.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FontLibReadTest extends AppTestSupport {

    /**
     * Builds a fresh reader for each call, so no test shares font settings with another.
     */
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
        // Each glyph is 32 bytes, so 'A' takes bytes 0–31 and '!' takes 32–63.
        assertArrayEquals(fontGlyph(R.raw.gbsimsun16, 0xA3, 0xC1), Arrays.copyOf(two, 32));
        assertArrayEquals(fontGlyph(R.raw.gbsimsun16, 0xA3, 0xA1), Arrays.copyOfRange(two, 32, 64));
    }

    @Test
    public void rotatedTextPutsTheGlyphsAfterTheirCount() throws Exception {
        FontLibRead read = reader(1);
        byte[] data = new WriteTextAction("中", read).execute_rot90();
        // The count comes first as two bytes, high then low, so {0, 1} means one glyph, followed
        // by its 32 rotated bytes.
        assertArrayEquals(new byte[] {0, 1}, Arrays.copyOf(data, 2));
        assertArrayEquals(read.readWordRot90(fontGlyph(R.raw.gbsimsun16, 0xD6, 0xD0)), Arrays.copyOfRange(data, 2, 34));
    }

    @Test
    public void bitmapColumnsTakeTwoBytesEach() {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 8, Color.RED);
        bitmap.setPixel(15, 15, Color.RED);
        byte[] expected = new byte[32];
        // Column x fills bytes 2x (rows 0–7) and 2x+1 (rows 8–15), with the top row in the low
        // bit. So pixel (0,8) sets 0x01 in byte 1, and pixel (15,15) sets 0x80 in byte 31.
        expected[1] = 0x01;
        expected[31] = (byte) 0x80;
        assertArrayEquals(expected, reader(0).getByteArrayFromBitmap(bitmap));
    }
}
