/*
 * Wraps PXFontCreatorWriteTextAction in the creator interface, so the search service can use an
 * asset TTC font as its last fallback. The service sets family and text for each character, then
 * calls builderFontMode, which renders through the shared writer with direction 0.
 */
package com.raltanor.action;

import android.content.Context;
import android.graphics.Typeface;

/**
 * PXFontCreatorWriteTextAction的封装，便于核心程序统一处理相关字库调用
 */
public class PXTtcFontModeCreator implements ICreateFontModeService {
	
	private String text;
	
	private PXFontCreatorWriteTextAction fontCreatorWriteTextAction;
	
	//家族区分
	private int familay;
	
	private Context ctx;
	
	public PXTtcFontModeCreator(Context ctx,PXFontCreatorWriteTextAction fontCreatorWriteTextAction)
	{
		this.fontCreatorWriteTextAction=fontCreatorWriteTextAction;
		
		this.ctx=ctx;
	}

	@Override
	public byte[] builderFontMode() {
		
		// Blank text yields null, which the search service treats as no glyph.
		if(text==null||text.trim().length()==0) return null;
		
		fontCreatorWriteTextAction.setContextText(text);
		fontCreatorWriteTextAction.setDirect(0);
		
		// The typeface is loaded from assets on every call; getTtcFileName gives the same path
		// whatever familay holds.
		Typeface typeFont=Typeface.createFromAsset(ctx.getAssets(), getTtcFileName());
		
		// Only the first element of the result is used.
		return fontCreatorWriteTextAction.builderFontData(text, typeFont, 0).get(0);
	}
	
	protected String getTtcFileName()
	{
		if(familay==1)
			return "fonts/simsun.ttc";
		else
			return "fonts/simsun.ttc";
	}


	@Override
	public void setFamilay(int familay) {
		this.familay=familay;
	}


	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}


	/**
	 * @param text the text to set
	 */
	@Override
	public void setText(String text) {
		this.text = text;
	}


	/**
	 * @return the familay
	 */
	public int getFamilay() {
		return familay;
	}


	@Override
	public String getIdentify() {
		return "*";
	}


	@Override
	public String getName() {
		return "创建器（TTC)";
	}
	
	

}
