/*
 * Produces one 32-byte glyph block for the set text by running WriteTextAction against the DOS
 * font library reader passed to the constructor.
 */
package com.raltanor.action;

import com.raltanor.util.FontLibRead;

public class PXDosFontModeCreator implements ICreateFontModeService {
    private String text;
    private int direct;
    private int familay;
    private FontLibRead fontLibRead;

    public PXDosFontModeCreator(FontLibRead fontLibRead) {
        this.fontLibRead = fontLibRead;

    }

    public byte[] builderFontMode() {
        if (text == null || text.length() == 0) return null;
        byte[] data = new WriteTextAction(text, fontLibRead).execute_rot0();
        byte[] fontData = new byte[32];
        // Skips the first two bytes of the rendered output and keeps the next 32, so exactly one
        // 32-byte block comes back however long the text is. The output must hold at least 34
        // bytes, or arraycopy throws.
        System.arraycopy(data, 2, fontData, 0, 32);
        return fontData;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public int getFamilay() {
        return familay;
    }

    public void setFamilay(int familay) {
        this.familay = familay;
    }

    public String getIdentify() {
        return "宋体|黑体";
    }

    public String getName() {
        return "创建器（DOS)";
    }
}
