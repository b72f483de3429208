/*
 * Lays out a row of glyph bitmaps side by side in a strip of 16-column buffers. Each buffer is 32
 * bytes: 16 rows of two bytes, the left byte then the right byte. builder walks the glyphs with a
 * running column position and ORs each glyph's rows into the buffer that holds that position. When
 * a glyph crosses a 16-column boundary, the rest goes into the next buffer. At the end it drops
 * the buffers past the last used column. The result stays in the list field, which
 * getDisplayFontArray hands out directly and the next builder call clears and refills.
 */
package com.raltanor.action;

import android.util.Log;

import com.raltanor.data.PXBaseFontModeData;

import java.util.ArrayList;
import java.util.List;

public class PXFontDisplayCreatorService {
	
	/**
	 * Each entry is indexed as row*2 for its left 8 columns and row*2+1 for its right 8.
	 */
	private List<byte[]> displayFontArray=new ArrayList<byte[]>();
	private static String TAG="Display";
	
	/**
	 * 创建图形资源
	 * @param fontModeDataList
	 * @param xsize
	 */
	public void builder(List<PXBaseFontModeData> fontModeDataList,int xsize)
	{
		// A list returned earlier by getDisplayFontArray is this same object, so it is emptied and
		// refilled too.
		displayFontArray.clear();
		
		int position=0;
		for(PXBaseFontModeData modeData : fontModeDataList)
		{
			// Every glyph appends 32 columns of empty room, so the position/16+1 writes below land
			// on an existing entry; the surplus is trimmed at the end.
			displayFontArray.add(new byte[32]);
			displayFontArray.add(new byte[32]);
			
			// xsize is a blank gap put before every glyph, spaces included; execute passes 1.
			position=position+xsize;
			
			PXBaseFontHelper helper=new PXBaseFontHelper(modeData);
			
			int width=helper.GetFontWidth();
			
			Log.d(TAG,modeData.getMdWord()+", Width = "+width);
			Log.d(TAG,"offset = "+position);
			
			// A literal space takes xsize+8 columns and writes nothing; its measured width is not
			// added.
			if(modeData.getMdWord().equals(" "))
			{
				position=position+8;
				continue;
			}
			
			//距下一个16位边界的位数
			int offset=position % 16;
			
			// offset is now the number of columns left before the next 16 boundary, or 0 when
			// position is on one; e.g. position 27 gives 27%16=11 and offset 5.
			if(offset!=0)
			{
				offset=16-offset;
			}
			
			// At offset 8 a narrow glyph's right byte is not copied. Otherwise both widths are
			// placed alike, and the ORs merge overlapping columns of neighbouring glyphs.
			if(width<=8)
			{
				if(offset==0)
				{
					for(int i=0;i<=31;i=i+2)
					{
						displayFontArray.get(position /16)[i]=(byte) (displayFontArray.get(position /16)[i]|modeData.getMdMeta().getMmData()[i]);
						displayFontArray.get(position /16)[i+1]=(byte) (displayFontArray.get(position /16)[i+1]|modeData.getMdMeta().getMmData()[i+1]);
					}
				}
				else if(offset==8)
				{
					for(int i=0;i<=31;i=i+2)
					{
						displayFontArray.get(position /16)[i+1]=(byte) (displayFontArray.get(position /16)[i+1]|modeData.getMdMeta().getMmData()[i]);
					}
				}
				else if(offset<8)
				{
					// Below 8 the glyph starts inside the right byte: with offset 5, the left
					// glyph byte shifted right by 3 fills the current right byte, and its low 3
					// bits shifted left by 5 start the next buffer's left byte.
					for(int i=0;i<=31;i=i+2)
					{
						// The 0xff mask stops a negative byte's sign bits entering on the right
						// shift; the (byte) casts on left shifts drop bits already written to the
						// previous byte.
						int c=modeData.getMdMeta().getMmData()[i]&0xff;
						
						displayFontArray.get(position /16)[i+1]=(byte)(displayFontArray.get(position/16)[i+1] |(c>>(8-offset)));
						displayFontArray.get(position /16+1)[i]=(byte) (displayFontArray.get(position/16+1)[i] |(c<<offset));
						
						c=modeData.getMdMeta().getMmData()[i+1]&0xff;
						displayFontArray.get(position /16+1)[i]=(byte) (displayFontArray.get(position  /16+1)[i]|(c>>(8-offset)));
						displayFontArray.get(position /16+1)[i+1]=(byte) (displayFontArray.get(position  /16+1)[i+1]|(c<<offset));
					}
				}
				else
				{
					// Above 8 the glyph starts inside the left byte: at position 3, offset is 13,
					// both glyph bytes move right by 3, and their low bits spill left by 5 into
					// the following byte.
					for(int i=0;i<=31;i=i+2)
					{
						int c=modeData.getMdMeta().getMmData()[i]&0xff;
						displayFontArray.get(position /16)[i]=(byte) (displayFontArray.get(position /16)[i]|(c>>(16-offset)));
						displayFontArray.get(position /16)[i+1]=(byte) (displayFontArray.get(position /16)[i+1]|(modeData.getMdMeta().getMmData()[i]<<(offset-8)));
						displayFontArray.get(position /16)[i+1]=(byte) (displayFontArray.get(position /16)[i+1]|((modeData.getMdMeta().getMmData()[i+1]&0xff)>>(16-offset)));
						displayFontArray.get(position /16+1)[i]=(byte) (displayFontArray.get(position /16+1)[i]|(modeData.getMdMeta().getMmData()[i+1]<<(offset-8)));
					}
				}
				
			}
			else
			{
				if(offset==0)
				{
					for(int i=0;i<=31;i=i+2)
					{
						displayFontArray.get(position /16)[i]=(byte) (displayFontArray.get(position /16)[i]|modeData.getMdMeta().getMmData()[i]);
						displayFontArray.get(position /16)[i+1]=(byte) (displayFontArray.get(position /16)[i+1]|modeData.getMdMeta().getMmData()[i+1]);
					}
				}
				else if(offset<8)
				{
					
					for(int i=0;i<=31;i=i+2)
					{
						int c=modeData.getMdMeta().getMmData()[i]&0xff;
						
						displayFontArray.get(position /16)[i+1]=(byte)(displayFontArray.get(position /16)[i+1] |(c>>(8-offset)));
						displayFontArray.get(position /16+1)[i]=(byte) (displayFontArray.get(position /16+1)[i] |(modeData.getMdMeta().getMmData()[i]<<offset));
						
						c=modeData.getMdMeta().getMmData()[i+1]&0xff;
						displayFontArray.get(position /16+1)[i]=(byte) (displayFontArray.get(position  /16+1)[i]|(c>>(8-offset)));
						displayFontArray.get(position /16+1)[i+1]=(byte) (displayFontArray.get(position  /16+1)[i+1]|(modeData.getMdMeta().getMmData()[i+1]<<offset));
					}
				}
				else if(offset==8)
				{
					for(int i=0;i<=31;i=i+2)
					{
						displayFontArray.get(position /16)[i+1]=(byte) (displayFontArray.get(position /16)[i+1]|modeData.getMdMeta().getMmData()[i]);
						displayFontArray.get(position /16+1)[i]=(byte) (displayFontArray.get(position /16+1)[i]|modeData.getMdMeta().getMmData()[i+1]);
					}
				}
				else
				{
					for(int i=0;i<=31;i=i+2)
					{
						int c=modeData.getMdMeta().getMmData()[i]&0xff;

						displayFontArray.get(position /16)[i]=(byte) (displayFontArray.get(position /16)[i]|(c>>(16-offset)));
						
						
						displayFontArray.get(position /16)[i+1]=(byte) (displayFontArray.get(position /16)[i+1]|(modeData.getMdMeta().getMmData()[i]<<(offset-8)));
						displayFontArray.get(position /16)[i+1]=(byte) (displayFontArray.get(position /16)[i+1]|((modeData.getMdMeta().getMmData()[i+1]&0xff)>>(16-offset)));
						displayFontArray.get(position /16+1)[i]=(byte) (displayFontArray.get(position /16+1)[i]|(modeData.getMdMeta().getMmData()[i+1]<<(offset-8)));
					}
				}
			}
			// Advancing by the measured width rather than 16 packs narrow glyphs tightly.
			position=position+width;
		}
		
		int k;
		
		// k is the number of buffers used, ceil(position/16); two width-8 glyphs with gap 1 end at
		// 18, so k is 2 and 2 of the 4 buffers go.
		if(position %16==0)
			k=position /16;
		else
			k=position /16+1;
		
		// This only changes k when position is 0; an empty input still yields no buffers.
		if(position<16)k=1;
		
		List<byte[]> fontArray=new ArrayList<byte[]>();
		
		for(int i=k;i<displayFontArray.size();i++)
			fontArray.add(displayFontArray.get(i));
		
		// byte[] equality is identity, so removeAll drops exactly the trailing entries gathered
		// above.
		displayFontArray.removeAll(fontArray);
		
	}

	/**
	 * @return the displayFontArray
	 */
	public List<byte[]> getDisplayFontArray() {
		return displayFontArray;
	}	

}
