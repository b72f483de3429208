/*
 * Checks PXFontCreator's helpers on 16×16 one-bit glyphs of 32 bytes, two bytes per row with the
 * leftmost column in the high bit. It covers rotation with flipData, vertical placement with
 * alignBottom and alignMiddle, bit order with formatToPx, and building empty text. Each glyph
 * holds a single set pixel, so every expected result is that one pixel moved.
 */
package com.raltanor.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PXFontCreatorTest {

    /**
     * Row r uses bytes 2r and 2r+1, and column c is bit 0x80 >> (c % 8) of byte 2r + c / 8; for
     * example, pixel(3, 5) sets byte 6 to 0x04.
     */
    private static byte[] pixel(int row, int column) {
        byte[] glyph = new byte[32];
        glyph[row * 2 + column / 8] = (byte) (0x80 >> (column % 8));
        return glyph;
    }

    @Test
    public void rotationTurnsTheGlyphCounterclockwise() {
        // A pixel at (row, column) ends at (15 - column, row): (3, 5) goes to (10, 3).
        assertArrayEquals(pixel(0, 0), PXFontCreator.flipData(pixel(0, 15)));
        assertArrayEquals(pixel(15, 0), PXFontCreator.flipData(pixel(0, 0)));
        assertArrayEquals(pixel(10, 3), PXFontCreator.flipData(pixel(3, 5)));
    }

    @Test
    public void alignmentMovesTheGlyphDownOrToTheMiddle() {
        // One set row at the top: alignBottom leaves two blank rows under it, alignMiddle
        // moves it down by half the fifteen blank rows, rounded up.
        assertArrayEquals(pixel(13, 4), PXFontCreator.alignBottom(pixel(0, 4)));
        assertArrayEquals(pixel(8, 4), PXFontCreator.alignMiddle(pixel(0, 4)));
        // A pixel already on row 14 stays there, so alignBottom does not lift a glyph that sits
        // lower than row 13.
        assertArrayEquals(pixel(14, 4), PXFontCreator.alignBottom(pixel(14, 4)));
        // The low two bits come back as the high two, as with the bit order of each byte reversed.
        assertEquals((byte) 0xC0, PXFontCreator.formatToPx((byte) 0x03));
    }

    @Test
    public void emptyTextBuildsNoBlocks() {
        // Both values of the last argument, 0 and 1, give no blocks.
        assertEquals(0, new PXFontCreator().build("", Typeface.DEFAULT, 0).size());
        assertEquals(0, new PXFontCreator().build("", Typeface.DEFAULT, 1).size());
    }
}
