/*
 * Renders text into 16×16 one-bit glyph matrices and reshapes them for a display. build() draws
 * each character with Android graphics and packs its pixels into 32 bytes, two per row with the
 * leftmost pixel in the high bit. It then aligns each glyph vertically according to the direction
 * and passes the list to PXFontDisplayCreatorService, which yields the final byte arrays. The
 * static helpers reverse bit order, rotate a matrix and shift rows; PXDatabaseModeCreator also
 * calls formatToPx.
 */
package com.raltanor.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.raltanor.data.PXBaseFontModeData;
import com.raltanor.data.PXBaseFontModeMeta;

import java.util.ArrayList;
import java.util.List;

public class PXFontCreator {
    private static String TAG = "字模构建";

    private Paint paintBackground;
    private Paint paintText;

    private int mcDirect = 0;
    private String mcFontFamily = "宋体";
    private String mcWord;

    /**
     * Text is drawn black on a white background so that pixels can be tested against exact
     * Color.BLACK. The typeface set here is replaced by whichever one build() passes in.
     */
    public PXFontCreator() {
        paintBackground = new Paint();
        paintBackground.setStyle(Paint.Style.FILL);
        paintBackground.setColor(Color.WHITE);

        paintText = new Paint();
        paintText.setTextSize(14);
        paintText.setTypeface(Typeface.create(mcFontFamily, Typeface.ITALIC));
        paintText.setColor(Color.BLACK);
        paintText.setStyle(Paint.Style.FILL);
    }

    //生成文字字模 基础数据
    protected List<PXBaseFontModeData> builder() {
        List<PXBaseFontModeData> list = new ArrayList<>();

        // One bitmap is shared by all characters; each pass clears and repaints it before drawing.
        Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (int i = 0; i < mcWord.length(); i++) {
            // Each step takes one UTF-16 unit, so a character outside the basic plane becomes two
            // separate entries.
            String w = mcWord.substring(i, i + 1);
            PXBaseFontModeData fontMode = new PXBaseFontModeData();
            fontMode.setMdWord(w);
            fontMode.setMdMeta(new PXBaseFontModeMeta());
            fontMode.getMdMeta().setMmFamilyName(mcFontFamily);
            Log.v(TAG, "构建文字:" + w);
            if (w != " ") {
                byte[] bitMatrix = new byte[16 * 16];
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawRect(new Rect(0, 0, 16, 16), paintBackground);
                // Draws the character with its left edge at x 2 and its baseline at y 12.
                canvas.drawText(w, 2, 12, paintText);

                int index = 0;
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 16; x++) {
                        // Only pixels exactly equal to opaque black count as set; every other
                        // shade, including grey edge pixels, becomes 0.
                        if (bmp.getPixel(x, y) == Color.BLACK) { //绘制为黑色
                            bitMatrix[index] = 1;
                        } else {
                            bitMatrix[index] = 0;
                        }
                        index++;
                    }
                }
                // bitArrayToByteArray puts the leftmost of each eight pixels in bit 0, and
                // formatToPx reverses that so it lands in bit 7. The result is 32 bytes, two per
                // row, top row first.
                fontMode.getMdMeta().setMmData(formatToPx(bitArrayToByteArray(bitMatrix)));
            } else {
                fontMode.getMdMeta().setMmData(new byte[32]);
            }
            list.add(fontMode);
        }
        return list;
    }


    //获取文本字模数据列表 build 执行就能生成字模
    public List<byte[]> build(String text, Typeface typeface, int direct) {
        setMcWord(text);
        // The paint is shared, so the typeface passed in stays in effect for later calls as well.
        paintText.setTypeface(typeface);
        List<PXBaseFontModeData> list = builder();

        PXFontDisplayCreatorService displayCreatorService = new PXFontDisplayCreatorService();
        // Direction 0 bottom-aligns each glyph and passes 0 to the display service. Any other
        // value centres the glyph vertically and passes 3.
        if (direct == 0) {
            list = builderHorTextFontMode(list);
            displayCreatorService.builder(list, 0);
        } else {
            list = builderVerTextFontMode(list);
            displayCreatorService.builder(list, 3);
        }
        return displayCreatorService.getDisplayFontArray();
    }

    //构建横屏文本字模
    protected List<PXBaseFontModeData> builderHorTextFontMode(List<PXBaseFontModeData> list) {
        // Glyph objects are updated in place, so the entries of the input list change as well as
        // being returned in the new list.
        List<PXBaseFontModeData> list0 = new ArrayList<>();
        for (PXBaseFontModeData fontMode : list) {
            byte[] mmdata = fontMode.getMdMeta().getMmData();
            mmdata = alignBottom(mmdata);
            fontMode.getMdMeta().setMmData(mmdata);
            list0.add(fontMode);
        }
        return list0;
    }

    protected List<PXBaseFontModeData> builderVerTextFontMode(List<PXBaseFontModeData> list) {
        // Works in the same in-place way as the horizontal variant, but centres each glyph
        // vertically.
        List<PXBaseFontModeData> list0 = new ArrayList<>();
        for (PXBaseFontModeData fontMode : list) {
            byte[] mmdata = fontMode.getMdMeta().getMmData();
            mmdata = alignMiddle(mmdata);
            fontMode.getMdMeta().setMmData(mmdata);
            list0.add(fontMode);
        }
        return list0;
    }


    /**
     * Packs each group of eight 0/1 cells into one byte, with the first cell in bit 0; for example
     * 1,1,0,0,0,0,0,0 gives 0x03. Cells left over beyond a multiple of eight are dropped.
     */
    protected byte[] bitArrayToByteArray(byte[] bitArray) {
        byte[] byteArray = new byte[bitArray.length / 8];

        for (int i = 0; i < bitArray.length / 8; i++) {
            byte bi = 0;
            for (int j = 0; j < 8; j++) {
                if (bitArray[i * 8 + j] > 0) {
                    bi |= 1 << (j);
                }
            }
            byteArray[i] = bi;
        }
        return byteArray;
    }

    public static byte[] formatToPx(byte[] data) {
        // Builds a new array with every byte bit-reversed and leaves the input untouched.
        byte[] newData = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            newData[i] = formatToPx(data[i]);
        return newData;
    }

    public static byte[] flipData(byte[] data) {
        // Expects at least 32 bytes in the two-bytes-per-row layout, with bit 7 as the leftmost
        // pixel. It unpacks them into 256 cells, rotates a quarter turn counterclockwise and
        // repacks the result in the same layout.
        byte[] newData = new byte[256];
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                int val = data[i * 2 + (j / 8)] & (0x80 >> (j % 8));
                if (val > 0) {
                    newData[i * 16 + j] = 1;
                }
            }
        }

        //旋转点阵
        byte[] rotated = new byte[256];
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                // The pixel at row i, column j moves to row 15-j, column i. The top-right pixel
                // (0,15) lands at the top-left (0,0), and the top-left pixel lands at the
                // bottom-left (15,0).
                rotated[(15 - j) * 16 + i] = newData[i * 16 + j];
            }
        }
        newData = rotated;
        byte[] data2 = new byte[32];
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                if (newData[i * 16 + j] == 1) {
                    byte d = (byte) (0x80 >> (j % 8));
                    data2[i * 2 + (j / 8)] |= d;
                }
            }
        }
        return data2;
    }

    public static byte formatToPx(byte b) {
        // Reverses the bit order of one byte by moving bit k to bit 7-k; 0x01 becomes 0x80 and
        // 0x03 becomes 0xC0. Masking before each shift stops the sign extension of b from leaking
        // into other bits.
        byte d = 0;
        d |= (byte) ((0x01 & b) << 7);
        d |= (byte) ((0x01 << 1 & b) << 5);
        d |= (byte) ((0x01 << 2 & b) << 3);
        d |= (byte) ((0x01 << 3 & b) << 1);
        d |= (byte) ((0x01 << 4 & b) >> 1);
        d |= (byte) ((0x01 << 5 & b) >> 3);
        d |= (byte) ((0x01 << 6 & b) >> 5);
        d |= (byte) ((0x01 << 7 & b) >> 7);
        return d;
    }

    //对齐底部 去除底部多余的空行
    public static byte[] alignBottom(byte[] data) {
        // Counts blank two-byte rows from the bottom, then shifts the glyph down so that exactly
        // two blank rows stay below it; the rows pushed in at the top are zero. With five blank
        // bottom rows, pos starts at 6, which moves every row down by three. With two or fewer
        // blank rows, the array is returned as it is.
        int count = 0;
        for (int i = data.length - 1; i >= 0; i -= 2) {
            if (data[i] == 0 && data[i - 1] == 0) { //该行两个字节皆为空
                count++;
            } else {
                break;
            }
        }
        if (count > 2) {
            byte[] data2 = new byte[data.length];
            int pos = (count - 2) * 2;
            for (int i = 0; i < data.length; i++) {
                data2[pos++] = data[i];
                // Stops once the destination is full, dropping the bottom blank rows that no
                // longer fit.
                if (pos == data.length) break;
            }
            return data2;
        } else {
            return data;
        }
    }

    //上下居中对齐
    public static byte[] alignMiddle(byte[] data) {
        // Counts blank rows at the top and the bottom. When the bottom has more, the glyph moves
        // down by half the difference, rounded up: top 1 and bottom 6 give an offset of 3, leaving
        // 4 blank rows above and 3 below. When the top has as many or more, the data is returned
        // unchanged, so glyphs only ever move down. An all-blank glyph counts 16 at both ends and
        // is returned as is.
        int topCount = 0;
        int bottomCount = 0;
        for (int i = 0; i < data.length; i += 2) {
            if (data[i] == 0 && data[i + 1] == 0) {
                topCount++;
            } else {
                break;
            }
        }

        for (int i = data.length - 1; i >= 0; i -= 2) {
            if (data[i] == 0 && data[i - 1] == 0) {
                bottomCount++;
            } else {
                break;
            }
        }

        if (topCount == bottomCount) {
            return data;
        } else if (topCount < bottomCount) {
            int offset = bottomCount - topCount;
            if (offset % 2 == 0) {
                offset = offset / 2;
            } else {
                offset = offset / 2 + 1;
            }

            byte[] newData = new byte[data.length];
            // The copy stops offset rows short of the end; since offset never exceeds the bottom
            // blank count, only blank rows are dropped.
            for (int i = 0; i < data.length - offset * 2; i += 2) {
                newData[i + offset * 2] = data[i];
                newData[i + 1 + offset * 2] = data[i + 1];
            }
            return newData;
        }
        return data;
    }

    public String getMcWord() {
        return mcWord;
    }

    public void setMcWord(String mcWord) {
        this.mcWord = mcWord;
    }

    public String getMcFontFamily() {
        return mcFontFamily;
    }

    public void setMcFontFamily(String mcFontFamily) {
        this.mcFontFamily = mcFontFamily;
    }

    public int getMcDirect() {
        return mcDirect;
    }

    public void setMcDirect(int mcDirect) {
        this.mcDirect = mcDirect;
    }
}
