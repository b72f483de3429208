/*
 * Turns a text string into device-ready glyph buffers. init reads the T_FONT_BASE table of a
 * SQLite font file into memory and builds an ordered list of three glyph creators: database, DOS
 * font file and TTC font. It uses the configuration, font-library reader and text-writer objects
 * set beforehand. execute asks the creators in turn for each character, optionally flips and
 * centres the glyph, and packs the results through PXFontDisplayCreatorService. executeSet goes on
 * to package those buffers with PXFontCreatorWriteTextAction. When no creator can render a
 * character, execute records it in errWord and returns null.
 */
package com.raltanor.action;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.raltanor.config.SystemConfigureData;
import com.raltanor.data.PXBaseFontModeData;
import com.raltanor.data.PXBaseFontModeManager;
import com.raltanor.data.PXBaseFontModeMeta;
import com.raltanor.debug.PEStringUtilHelper;
import com.raltanor.util.FontLibRead;
import com.raltanor.util.PXSqlDatabaseFileCheck;
import com.raltanor.util.PXSqlDatabaseHelper;
import com.raltanor.util.SystemConst;
import com.raltanor.util.SystemParam;

import java.io.BufferedInputStream;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * 由系统字库、点阵文件、TTC字体生成的字模
 */
public class PXFontModeSeachService {
	
	
	/**
	 * Created only by init; execute iterates it for every non-blank character, so init must run
	 * first.
	 */
	private List<ICreateFontModeService> fontCreatorList;
	
	/**
	 * 字库数据文件
	 */
	private FontLibRead fontLibRead;
	
	private SystemConfigureData systemConfigure;
	
	/**
	 * Replaced from systemParam at the start of every execute, so a value given to setFamilay does
	 * not reach the creators.
	 */
	private int familay=0;
	
	private String text="";
	
	//文本输出方向
	private int direct=0;
	/*
	 * 系统字库列表
	 */
	private PXBaseFontModeManager fontModeManager=new PXBaseFontModeManager();
	
	/**
	 * 参数设置
	 */
	private SystemParam systemParam;
	
	/**
	 * 安卓系统文本写入处理器
	 */
	private PXFontCreatorWriteTextAction fontCreatorWriteTextAction;
	
	private Context ctx;
	
	private String dbFileName;
	private static String TAG="核心服务";
	
	/**
	 * 生成字模失败的文字
	 */
	private String errWord;
	
	public PXFontModeSeachService(Context ctx)
	{
		this.ctx=ctx;
	}
	

	
	/*
	 * 装载系统字模库，并添加字模创建器
	 */
	public void init()
	{

		//检查数据库文件
		new PXSqlDatabaseFileCheck(dbFileName,ctx,systemConfigure);
		
		//获取数据库文件
		
		String fontDataFile=systemConfigure.getConf(SystemConst.SC_CONF_FONTDATABASE, ctx.getFilesDir().getAbsolutePath()+"/font.data");
		
		
		Log.d(TAG,"fileName = "+fontDataFile);
		
		PXSqlDatabaseHelper sqlDb=new PXSqlDatabaseHelper(fontDataFile,ctx);
		
		// Every row is copied into fontModeManager before the cursor and database are closed; the
		// database creator then gets this in-memory manager.
		Cursor cursor=sqlDb.queryTable("T_FONT_BASE");
		
		//将字库读入到内存中		
		while(cursor.moveToNext())
		{
			PXBaseFontModeData fontModeData=new PXBaseFontModeData();
			
			fontModeData.setMdWord(cursor.getString(cursor.getColumnIndex("FA_WORD")));
			fontModeData.setMdFamily(cursor.getInt(cursor.getColumnIndex("FA_TYPE")));
			fontModeData.setMdFlag(cursor.getInt(cursor.getColumnIndex("FA_FLAG")));
			fontModeData.setMdData(cursor.getBlob(cursor.getColumnIndex("FA_DATA")));
			
			fontModeManager.append(fontModeData);
		}
		cursor.close();
		sqlDb.close();
		
		// The order of this list is the fallback order in execute: database glyph first, then the
		// DOS font file, then the TTC font.
		fontCreatorList=new ArrayList<ICreateFontModeService>();
		
		//添加数据库创建器
		fontCreatorList.add(new PXDatabaseModeCreator(fontModeManager));
		
		//添加DOS数据创建器
		fontCreatorList.add(new PXDosFontModeCreator(fontLibRead));
		
		//添加TTC创建器
		fontCreatorList.add(new PXTtcFontModeCreator(ctx,fontCreatorWriteTextAction));
	}
	
	/**
	 * 执行搜索在指定列表中搜索指定的字模
	 */
	public List<byte[]> execute()
	{
		PXFontDisplayCreatorService fontDisplayCreatorService=new PXFontDisplayCreatorService();
		
		List<PXBaseFontModeData> mdList=new ArrayList<PXBaseFontModeData>();
		
		// Needs setSystemParam beforehand; the family branches below only log.
		familay=getFamily();
		
		Log.v(TAG,"Family = "+String.valueOf(familay));
		
		if(familay==SystemConst.SC_FONTFAMILY_SONGTI) //创建宋体
		{
			Log.d(TAG,"宋体字生成 ==> "+text);
		}
		else if(familay==SystemConst.SC_FONTFAMILY_HEITI)
		{
			Log.d(TAG,"黑体字生成 ==>"+text);
		}
		
		//每次生成一个字符
		for(int i=0;i<text.length();i++)
		{
			PXBaseFontModeData modeData=new PXBaseFontModeData();
			
			// Steps one UTF-16 char unit at a time, so a surrogate pair is split into two separate
			// halves.
			String c=text.substring(i,i+1);
			
			modeData.setMdWord(c);
			modeData.setMdFamily(familay);
			modeData.setMdMeta(new PXBaseFontModeMeta());
			
			mdList.add(modeData);
			
			//空白或空格
			if(c.trim().length()==0||c.equals(" "))
			{
				// Any character that trims to nothing gets an all-zero 32-byte glyph and skips the
				// creators; only a literal space later gets the extra spacing in the display
				// builder.
				modeData.setMdData(new byte[32]);
				modeData.getMdMeta().setMmData(new byte[32]);
				
				Log.v(TAG,"生成一个空格.");
			}
			else
			{
				//根据生产器顺序，分步执行生成字模过程
				byte[] data=null;
				
				
				// The creators are shared and reconfigured for each character; the first to return
				// a non-null glyph with any set bit wins.
				for(ICreateFontModeService creatorService : fontCreatorList)
				{
					creatorService.setFamilay(familay);
					creatorService.setText(c);
					
					data=creatorService.builderFontMode();
					
					
					if(data!=null && isValidFont(data))
					{
						//对字模进行处理
						if(direct>0)
						{
							// With a nonzero direct the glyph is flipped and then centred. It is
							// stored as both data and meta data, and the display builder reads the
							// meta copy.
							data=PXFontCreator.flipData(data);
							data=PXFontCreator.alignMiddle(data);
						}
						
						modeData.setMdData(data);
						modeData.getMdMeta().setMmData(data);
						Log.d(TAG,creatorService.getName()+" => 创建字模:"+c+", DATA = "+PEStringUtilHelper.bytearrayToPrintString(data));
						break;
					}
				}
				
				// When no result was accepted, data holds the last creator's result, null or all
				// zero, and the character has no glyph data.
				if(data==null || !isValidFont(data))
				{
					errWord=c;
					return null;
				}
			}
		}
		
		if(mdList.size()>0)
		{
			// mdList is non-empty exactly when text is; glyphs are packed with a 1-column gap.
			fontDisplayCreatorService.builder(mdList, 1);
			
			return fontDisplayCreatorService.getDisplayFontArray();
		}
		else
			return null;
	}
	
	/*
	 * 方便直接写入设备
	 */
	public Queue<byte[]> executeSet()
	{
		// A null from execute, for empty text or an unrenderable character, passes straight
		// through.
		List<byte[]> data=execute();
		
		if(data!=null)
		{
			return PXFontCreatorWriteTextAction.packageData(data);
		}
		else
			return null;
	}

	public String getText() {
		return text;
	}


	public void setText(String text) {
		this.text = text;
	}


	/**
	 * @return the familay
	 */
	public int getFamilay() {
		return familay;
	}


	/**
	 * @param familay the familay to set
	 */
	public void setFamilay(int familay) {
		this.familay = familay;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	
	private byte[] blob2BytesArray(Blob blob)
	{
		try
		{
			// Makes a single read into an array sized from blob.length(); a result of 0 or -1
			// bytes, or any exception, gives null.
			BufferedInputStream is=new BufferedInputStream(blob.getBinaryStream());
			
			byte[] data=new byte[(int) blob.length()];
			
			int size=is.read(data, 0, data.length);
			
			if(size>0)
				return data;
			else return null;
					
		}catch(Exception e)
		{	
			Log.e(TAG, e.getMessage());
			return null;
		}
	}
	
	/**
	 * 判断字模是否有效
	 * @param data
	 * @return
	 */
	protected boolean isValidFont(byte[] data)
	{
		// True as soon as one byte is nonzero; an all-zero or empty array counts as no glyph, so a
		// creator returning blank data falls through to the next.
		boolean b=false;
		
		for(byte c:data)
		{
			if(c!=0)
			{
				b=true;
				break;
			}
		}
		return b;
	}
	
	protected int getFamily()
	{

		// 0, 1 and 2 select HEITI, SONGTI and SC_FONTFAMILY_CRB; any other value falls back to
		// HEITI.
		if(systemParam.getSpFontFamily()==0)
		{
			return SystemConst.SC_FONTFAMILY_HEITI;
		}
		else if(systemParam.getSpFontFamily()==1)
			return SystemConst.SC_FONTFAMILY_SONGTI;
		else if(systemParam.getSpFontFamily()==2)
			return SystemConst.SC_FONTFAMILY_CRB;
		
		return SystemConst.SC_FONTFAMILY_HEITI;
	}



	/**
	 * @param dbFileName the dbFileName to set
	 */
	public void setDbFileName(String dbFileName) {
		this.dbFileName = dbFileName;
	}



	/**
	 * @return the dbFileName
	 */
	public String getDbFileName() {
		return dbFileName;
	}



	/**
	 * @param fontCreatorWriteTextAction the fontCreatorWriteTextAction to set
	 */
	public void setFontCreatorWriteTextAction(
			PXFontCreatorWriteTextAction fontCreatorWriteTextAction) {
		this.fontCreatorWriteTextAction = fontCreatorWriteTextAction;
	}



	/**
	 * @return the fontLibRead
	 */
	public FontLibRead getFontLibRead() {
		return fontLibRead;
	}



	/**
	 * @param fontLibRead the fontLibRead to set
	 */
	public void setFontLibRead(FontLibRead fontLibRead) {
		this.fontLibRead = fontLibRead;
	}



	/**
	 * @param systemParam the systemParam to set
	 */
	public void setSystemParam(SystemParam systemParam) {
		this.systemParam = systemParam;
	}



	/**
	 * @param systemConfigure the systemConfigure to set
	 */
	public void setSystemConfigure(SystemConfigureData systemConfigure) {
		this.systemConfigure = systemConfigure;
	}



	/**
	 * @return the errWord
	 */
	public String getErrWord() {
		// Set only when execute fails and never cleared, so it can hold a word from an earlier
		// failed call.
		return errWord;
	}
}
