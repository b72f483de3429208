/*
 * Contract for font-mode builders: callers set the text and a family index, then request the glyph
 * bytes.
 */
package com.raltanor.action;

public interface ICreateFontModeService {
    public byte[] builderFontMode();

    public void setText(String text);

    public void setFamilay(int pos);

    public String getIdentify();

    public String getName();
}
