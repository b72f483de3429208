/*
 * Plain bean for one entry. It holds a family number and a word that PXBaseFontModeManager uses as
 * keys, plus an int flag, a byte array and a PXBaseFontModeMeta.
 */
package com.raltanor.data;

public class PXBaseFontModeData {

	private int mdFamily;
	private String mdWord;
	private int mdFlag;
	private byte[] mdData;
	private PXBaseFontModeMeta mdMeta;

	public String getMdWord() {
		return mdWord;
	}

	public void setMdWord(String mdWord) {
		this.mdWord = mdWord;
	}

	public PXBaseFontModeMeta getMdMeta() {
		return mdMeta;
	}

	public void setMdMeta(PXBaseFontModeMeta mdMeta) {
		this.mdMeta = mdMeta;
	}

	public int getMdFamily() {
		return mdFamily;
	}

	public void setMdFamily(int mdFamily) {
		this.mdFamily = mdFamily;
	}

	public int getMdFlag() {
		return mdFlag;
	}

	public void setMdFlag(int mdFlag) {
		this.mdFlag = mdFlag;
	}

	public byte[] getMdData() {
		return mdData;
	}

	public void setMdData(byte[] mdData) {
		// Stores the caller's array reference, so later changes to that array show here.
		this.mdData = mdData;
	}
}
