/*
 * Supplies glyph bytes looked up in the font-mode store by family index and text, and corrects
 * their bit order when the stored record is flagged for it.
 */
package com.raltanor.action;

import com.raltanor.data.PXBaseFontModeData;
import com.raltanor.data.PXBaseFontModeManager;

//数据文件字模创建器
public class PXDatabaseModeCreator implements ICreateFontModeService {
    private String text;

    private PXBaseFontModeManager fontModeManager;

    private int familay;

    public PXDatabaseModeCreator(PXBaseFontModeManager fontModeManager) {
        this.fontModeManager = fontModeManager;
    }

    /**
     * Returns null for empty text or when the store has no record. A flag of 0 marks data whose
     * bytes are each bit-reversed through PXFontCreator.formatToPx, so 0x01 becomes 0x80. Any
     * other flag returns the stored bytes as they are.
     */
    public byte[] builderFontMode() {
        if (text == null || text.length() == 0)
            return null;
        PXBaseFontModeData fontMode = fontModeManager.getFontMode(familay, text);
        if (fontMode != null) {
            if (fontMode.getMdFlag() == 0) {
                return PXFontCreator.formatToPx(fontMode.getMdData());
            } else {
                return fontMode.getMdData();
            }
        }
        return null;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFamilay(int pos) {
        this.familay = pos;
    }

    public String getIdentify() {
        return "*";
    }

    public String getName() {
        return "创建器（数据库)";
    }
}
