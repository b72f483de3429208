/*
 * Indexes PXBaseFontModeData entries first by family number, then by word. Only the two families
 * registered in the constructor exist. append ignores entries of any other family, and lookups for
 * them return null.
 */
package com.raltanor.data;

import com.raltanor.util.SystemConst;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PXBaseFontModeManager {
	
	public PXBaseFontModeManager(){
		fontDataMap = new HashMap<Integer, Map<String,PXBaseFontModeData>>();
		fontDataMap.put(SystemConst.SC_FONTFAMILY_HEITI, new HashMap<String,PXBaseFontModeData>());
		fontDataMap.put(SystemConst.SC_FONTFAMILY_SONGTI, new HashMap<String,PXBaseFontModeData>());
	}
	
	/**
	 * Filled in the constructor with one inner HashMap per family.
	 */
	private Map<Integer,Map<String,PXBaseFontModeData>> fontDataMap;
	
	public void append(PXBaseFontModeData modeData){
		if (fontDataMap.containsKey(modeData.getMdFamily()))
		{
			// The remove followed by put keeps one entry per word, and the newest entry replaces
			// the older one.
			fontDataMap.get(modeData.getMdFamily()).remove(modeData.getMdWord());
			fontDataMap.get(modeData.getMdFamily()).put(modeData.getMdWord(),modeData);
		}
	}

	public Set<String> getFamilyWords(int family){
		if (fontDataMap.containsKey(family))
		{
			// keySet is a live view of the inner map, so later appends appear in it and removals
			// from it delete entries.
			return fontDataMap.get(family).keySet();
		}else{
			return null;
		}
	}
	
	public Map<String,PXBaseFontModeData> getFontModeCollect(int family){
		if (fontDataMap.containsKey(family))
		{
			return fontDataMap.get(family);
		}else{
			return null;
		}
	}
	
	public PXBaseFontModeData getFontMode(int family,String word){
		Map<String,PXBaseFontModeData> dataCollect = getFontModeCollect(family);
		if (dataCollect != null && dataCollect.containsKey(word))
		{
			return dataCollect.get(word);
		}else{
			return null;
		}
	}
}
