/*
 * Turns text into queued byte messages by rendering it through PXFontCreator. builder() renders
 * the text, then packageData wraps the glyph blocks into messages. builderFontData returns the
 * rendered blocks without wrapping them.
 */
package com.raltanor.action;

import android.graphics.Typeface;

import com.raltanor.util.FontLibRead;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

//直接写文本数据
public class PXFontCreatorWriteTextAction {
    private int direct = 0;
    private String contextText;
    private FontLibRead fontLibRead;
    private PXFontCreator fontCreator;

    public PXFontCreatorWriteTextAction() {
        fontCreator = new PXFontCreator();
    }

    public Queue<byte[]> builder(String text, Typeface typeface, int direct) {
        return packageData(fontCreator.build(text, typeface, direct));
    }

    /**
     * Builds a two-message queue: a fixed two-byte message first, then one payload. The payload
     * starts with the block count as a big-endian 16-bit number, followed by the blocks in list
     * order. Space is sized at 32 bytes per block, so each block is expected to be 32 bytes; three
     * blocks give a 98-byte payload that starts 0x00 0x03.
     */
    public static Queue<byte[]> packageData(List<byte[]> data) {
        Queue<byte[]> queue = new ArrayDeque<byte[]>();
        queue.add(new byte[]{0x48, 0x10});
        byte[] bytes = new byte[data.size() * 32 + 2];
        bytes[0] = (byte) ((data.size() & 0xFF00) >> 8);
        bytes[1] = (byte) (data.size() & 0xFF);
        int index = 0;
        for (byte[] b : data) {
            System.arraycopy(b, 0, bytes, index + 2, b.length);
            // index advances by the actual block length, so the blocks sit back to back after the
            // two count bytes.
            index += b.length;
        }
        queue.add(bytes);
        return queue;
    }


    public List<byte[]> builderFontData(String text, Typeface typeface, int direct) {
        return fontCreator.build(text, typeface, direct);
    }


    public void setFontLibRead(FontLibRead fontLibRead) {
        this.fontLibRead = fontLibRead;
    }

    public void setContextText(String contextText) {
        this.contextText = contextText;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public FontLibRead getFontLibRead() {
        return fontLibRead;
    }

    protected String getFamilyText(int familay) {
        if (familay == 2) {
            return "宋体";
        }
        return "宋体";
    }

}
