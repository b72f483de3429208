/*
 * Measures a glyph's width as 16 minus the number of low-order bits that are clear in every row of
 * its two-bytes-per-row matrix.
 */
package com.raltanor.action;

import com.raltanor.data.PXBaseFontModeData;

public class PXBaseFontHelper {
    public PXBaseFontModeData fontMode;

    public PXBaseFontHelper(PXBaseFontModeData fontMode) {
        this.fontMode = fontMode;
    }

    public int GetFontWidth() {
        return 16 - calRightSpaceCount(fontMode.getMdMeta().getMmData());
    }

    /**
     * ORs every two-byte row, high byte first, into one 16-bit mask, then counts clear bits upward
     * from bit 0 until the first set bit. A mask of 0x0FF8 gives 3, so GetFontWidth returns 13. An
     * all-blank glyph is forced to 0, so it reports the full width of 16.
     */
    protected int calRightSpaceCount(byte[] mmdata) {
        int temp = 0;
        for (int i = 0; i < mmdata.length; i += 2) {
            temp |= (mmdata[i] << 8 & 0xFF00) | (mmdata[i + 1] & 0xFF);
        }
        int cout = 0;
        for (int i = 0; i < 16; i++) {
            if ((temp & (1 << i)) == 0) {
                cout++;
            } else {
                break;
            }
        }
        if (temp == 0) {
            cout = 0;
        }
        return cout;
    }
}
