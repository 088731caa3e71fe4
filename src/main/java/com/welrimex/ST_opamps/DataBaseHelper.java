/*
 * Provides read-only access to a parts database that ships as an app asset. On first run it copies
 * the asset into the database directory, and afterwards it opens the copy read-only. Callers run
 * createDataBase, then openDataBase, then Select. Select queries one table and keeps the result in
 * a static cursor that every instance shares. The getData methods each turn the current row into a
 * row object and advance the cursor, returning null past the end. getDataVersion and
 * getDatasheetLink read one column at the current row without moving. onCreate and onUpgrade are
 * empty, so the schema comes only from the copied file.
 */
package com.welrimex.ST_opamps;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper 
{
 
    //The Android's default system path of your application database.
	private static String DB_PATH = "/data/data/com.welrimex.ST_opamps/databases/";
    /**
     * Names both the asset that gets copied and the file on disk. It is also passed to super, so
     * getReadableDatabase creates a database file under this name.
     */
    private static String DB_NAME = "ST_op_amps";
 
    /**
     * Static, so one open database and one current cursor are shared by every instance. A Select
     * on any helper replaces the cursor that the getData calls of all helpers read.
     */
    private static SQLiteDatabase myDataBase; 
    private static Cursor cursor;
    /**
     * Used only to reach the app's assets in copyDataBase.
     */
    private final Context myContext;
 
    //column for ST_op_amps table
    public static final String KEY_PART		= "part_name";
    public static final String KEY_CHANNEL 	= "channel";
    public static final String KEY_TEMP_MIN = "temp_min";
    public static final String KEY_TEMP_MAX = "temp_max";
    public static final String KEY_ICC_TYP 	= "icc_typ";
    public static final String KEY_ICC_MAX 	= "icc_max";
    public static final String KEY_VCC_MIN 	= "vcc_min";
    public static final String KEY_VCC_MAX 	= "vcc_max";
    public static final String KEY_VIO		= "vio";
    public static final String KEY_IIB 		= "iib";
    public static final String KEY_GBP 		= "gbp";
    public static final String KEY_SR 		= "sr";
    public static final String KEY_IOUT 	= "iout";
    public static final String KEY_R2R_IN 	= "r2r_in";
    public static final String KEY_R2R_OUT 	= "r2r_out";
    public static final String KEY_EN 		= "en";
    public static final String KEY_AUTO_G 	= "auto_g";
    public static final String KEY_PACKAGE 	= "package";
    //column for ST_comparators 
    public static final String KEY_TIME_RESPONSE = "time_response";
    public static final String KEY_OUTPUT 	= "output";
    //column for ST_current_sensing
    public static final String KEY_VICM_MIN = "vicm_min";
    public static final String KEY_VICM_MAX = "vicm_max";
    public static final String KEY_GAIN 	= "gain";    
    
    /**
     * l_DB_PATH overwrites the static directory for all instances. It must end with a separator,
     * because paths are built by plain concatenation as DB_PATH + DB_NAME. The database version is
     * fixed at 1.
     */
    public DataBaseHelper(Context context, String l_DB_PATH ) 
    {	
    	super(context, DB_NAME, null, 1);   	
        myContext = context;
        DB_PATH =l_DB_PATH;
    }	
     	
    /**
     * Returns whether the database already existed, not whether a copy happened. When the file is
     * missing, getReadableDatabase first has the platform create the directory and an empty
     * database file, which copyDataBase then overwrites. A failed copy is logged and rethrown as
     * an Error, so a caller that catches only IOException will not see it.
     */
    public boolean createDataBase() throws IOException 
    {    	
    	 boolean dbExist = checkDataBase();
 
    	    if(!dbExist)
    	    {
    	        this.getReadableDatabase();
    	 
    	        try 
    	        {
    				copyDataBase();
    			} 
    	        catch (IOException e) 
    	        {
    	    		Log.e("Test", "Error : " + e.toString());
    	        	throw new Error("Error copying database");   	    		
    				
    	    	}
    	    }	
    	    
    	    return dbExist;    	
    }
 
    
    /**
     * Tests for the file by opening it read-only. Any SQLiteException, from a missing or
     * unreadable file, counts as absent. A successful open is closed at once, so no handle stays
     * open.
     */
    private boolean checkDataBase() 
    { 
    		SQLiteDatabase checkDB = null;    			
 
    		try
    		{
    			String myPath = DB_PATH + DB_NAME;    			
    			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
    		}
    		catch(SQLiteException e)
    		{ 	    			
    			//database does't exist yet
    		}
 
    		if(checkDB != null)
    		{
    			checkDB.close(); 
    			return true;
    		}
 
    		return false;
    }
 
    
    /**
     * Copies in 1024-byte chunks and writes only the count each read returned, so the last partial
     * chunk is not padded. For example, a 2500-byte asset goes out as 1024, 1024 and 452 bytes,
     * then read returns -1 and the loop ends.
     */
    private void copyDataBase() throws IOException
    { 
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);  	
 
    	// Path to the just created empty db
    	String outFileName = DB_PATH + DB_NAME; 		
 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);  	
 
    	//transfer bytes from the input file to the output file
    	byte[] buffer = new byte[1024];
    	int length;
    	try {
    	while ((length = myInput.read(buffer))>0)
    	{
    		myOutput.write(buffer, 0, length);
    	}
 
        myOutput.flush();
    	} finally {
    	//Close the streams, also after a failed copy
    	myOutput.close();
    	myInput.close();
    	}
 
    }
 
    
    /**
     * Must run before Select and the getData methods, since they use myDataBase and cursor
     * directly. A missing or unopenable file raises an SQLiteException (a RuntimeException), which
     * reaches the caller.
     */
    public void openDataBase() throws SQLException
    {
    	String myPath = DB_PATH + DB_NAME;
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
    }
 
    
    /**
     * The cursor is closed only inside the branch where the static database was open. super.close
     * then closes the helper's own handle from getReadableDatabase.
     */
    @Override
	public synchronized void close() 
    {	    	
    	    if(myDataBase != null)
    	    {
    	    	myDataBase.close();
    	    	if (cursor != null)
    	    		cursor.close();
    	    }
    	    super.close();	 
	}
 
    
	/**
	 * Left empty because the tables and rows come from the copied asset, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
 
 
	/**
	 * Nothing runs on a version change, and the version passed to super stays 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
		
	
	
	/**
	 * Chooses the projection from the text Table contains and from datasheet. A value of 0 selects
	 * the spec columns of that table kind, and 1 selects only the datasheet and part name columns.
	 * A name containing "version" selects the version column. selection and orderby go to SQLite
	 * unchanged as the WHERE and ORDER BY clauses. Returns the index of the last row, which is the
	 * row count minus one: 5 rows give 4, and an empty result gives -1.
	 */
	public int Select(String selection, String orderby, String Table, int datasheet){
		// Held so the old cursor can be closed after the new query has replaced it.
		Cursor previous = cursor;
		String[] columns 					= {KEY_PART,KEY_CHANNEL,KEY_TEMP_MIN,KEY_TEMP_MAX,KEY_ICC_TYP,KEY_ICC_MAX,KEY_VCC_MIN,KEY_VCC_MAX,KEY_VIO,KEY_IIB,KEY_GBP,KEY_SR,KEY_IOUT,KEY_R2R_IN,KEY_R2R_OUT,KEY_EN,KEY_AUTO_G,KEY_PACKAGE};
		String[] columns_comparator 		= {KEY_PART,KEY_CHANNEL,KEY_TEMP_MIN,KEY_TEMP_MAX,KEY_ICC_TYP,KEY_VCC_MIN,KEY_VCC_MAX,KEY_TIME_RESPONSE,KEY_VIO,KEY_R2R_IN,KEY_OUTPUT,KEY_AUTO_G,KEY_PACKAGE};
		String[] columns_current_sensing 	= {KEY_PART,KEY_PACKAGE,KEY_AUTO_G,KEY_TEMP_MIN,KEY_TEMP_MAX,KEY_ICC_MAX,KEY_VICM_MIN,KEY_VICM_MAX,KEY_VCC_MIN,KEY_VCC_MAX,KEY_GAIN};
		String[] columns_high_speed_amps 	= {KEY_PART,KEY_CHANNEL,KEY_TEMP_MIN,KEY_TEMP_MAX,KEY_ICC_TYP,KEY_VCC_MIN,KEY_VCC_MAX,KEY_VIO,KEY_GBP,KEY_SR,KEY_EN,KEY_AUTO_G,KEY_PACKAGE};
		
		
		// The branches are checked one after another, not as an else chain. A name that matches
		// two keywords runs both queries, and the later one wins. A datasheet value other than 0
		// or 1 matches no table branch.
		if (datasheet == 0 & Table.contains("ST_op_amps")){
			cursor = myDataBase.query(Table, columns, selection, null, null, null, orderby);	
		}
		if (datasheet == 1 & Table.contains("ST_op_amps")){
			cursor = myDataBase.query(Table, new String[]{"datasheet",KEY_PART}, selection, null, null, null, orderby);	
		}
		
		if (datasheet == 0 & Table.contains("ST_comparators")){
			cursor = myDataBase.query(Table, columns_comparator, selection, null, null, null, orderby);	
		}
		if (datasheet == 1 & Table.contains("ST_comparators")){
			cursor = myDataBase.query(Table, new String[]{"datasheet",KEY_PART}, selection, null, null, null, orderby);	
		}
		
		if (datasheet == 0 & Table.contains("ST_current_sensing")){
			cursor = myDataBase.query(Table, columns_current_sensing, selection, null, null, null, orderby);	
		}
		if (datasheet == 1 & Table.contains("ST_current_sensing")){
			cursor = myDataBase.query(Table, new String[]{"datasheet",KEY_PART}, selection, null, null, null, orderby);	
		}
		
		if (datasheet == 0 & Table.contains("ST_high_speed_amps")){
			cursor = myDataBase.query(Table, columns_high_speed_amps, selection, null, null, null, orderby);	
		}
		if (datasheet == 1 & Table.contains("ST_high_speed_amps")){
			cursor = myDataBase.query(Table, new String[]{"datasheet",KEY_PART}, selection, null, null, null, orderby);	
		}
		
		
		if (Table.contains("version")){
			cursor = myDataBase.query(Table, new String[]{"version"}, selection, null, null, null, orderby);	
		}
		
		
		// Skipped when no branch matched. In that case cursor is still the previous one, and
		// closing it would break the next getData.
		if (previous != null && previous != cursor)
			previous.close();
		// Moving to the last row yields its index. On an empty result the position stays -1, and
		// the following moveToFirst leaves the cursor after the last row.
		cursor.moveToLast();    
		int last_pos = cursor.getPosition();
		// Rewinds so that the first getData call reads row 0.
		cursor.moveToFirst();
		
		return last_pos;
	
	}
	
    /**
     * Reads the current row of an op-amp projection and advances. Call it repeatedly after Select
     * with datasheet 0 on an op-amp table until it returns null. CursorPos is the position after
     * the move: reading row 0 of 3 gives 1, and reading the last row gives 3.
     */
    public my_table getData() {   
         int iPart, iChannel, iTempMin, iTempMax, iIccTyp, iIccMax, iVccMin, iVccMax, iVio, iIib, iGBP, iSR, iIout, iR2RIn, iR2ROut, iEn, iAutoG, iPackage;	     
         
	     // Indexes are looked up by name on every call. They match only when Select used the
	     // op-amp column set, because getColumnIndex returns -1 for a column outside the
	     // projection.
	     iPart       = cursor.getColumnIndex(KEY_PART);	     
	     iChannel    = cursor.getColumnIndex(KEY_CHANNEL);
	     iTempMin    = cursor.getColumnIndex(KEY_TEMP_MIN);
	     iTempMax    = cursor.getColumnIndex(KEY_TEMP_MAX);
	     iIccTyp     = cursor.getColumnIndex(KEY_ICC_TYP);
	     iIccMax     = cursor.getColumnIndex(KEY_ICC_MAX);
	     iVccMin     = cursor.getColumnIndex(KEY_VCC_MIN);
	     iVccMax     = cursor.getColumnIndex(KEY_VCC_MAX);
	     iVio	     = cursor.getColumnIndex(KEY_VIO);
	     iIib	     = cursor.getColumnIndex(KEY_IIB);
	     iGBP	     = cursor.getColumnIndex(KEY_GBP);
	     iSR	     = cursor.getColumnIndex(KEY_SR);
	     iIout	     = cursor.getColumnIndex(KEY_IOUT);
	     iR2RIn	     = cursor.getColumnIndex(KEY_R2R_IN);
	     iR2ROut	 = cursor.getColumnIndex(KEY_R2R_OUT);
	     iEn	     = cursor.getColumnIndex(KEY_EN);
	     iAutoG	     = cursor.getColumnIndex(KEY_AUTO_G);
	     iPackage	     = cursor.getColumnIndex(KEY_PACKAGE);
	     
		    
	     my_table result = new my_table();	    
    	 
	     // True both after the last row and on an empty result, so a null return marks the end in
	     // either case.
	     if (!cursor.isAfterLast()) 
	     {	     
	    	 result.Part 		= cursor.getString(iPart);
	    	 result.Channel 	= cursor.getString(iChannel); 
	    	 result.TempMin 	= cursor.getString(iTempMin);
	    	 result.TempMax 	= cursor.getString(iTempMax);
	    	 result.IccTyp 		= cursor.getString(iIccTyp);
	    	 result.IccMax 		= cursor.getString(iIccMax);
	    	 result.VccMin 		= cursor.getString(iVccMin);
	    	 result.VccMax 		= cursor.getString(iVccMax);
	    	 result.Vio 		= cursor.getString(iVio);
	    	 result.Iib 		= cursor.getString(iIib);
	    	 result.GBP 		= cursor.getString(iGBP); 
	    	 result.SR 			= cursor.getString(iSR); 
	    	 result.Iout 		= cursor.getString(iIout);
	    	 result.R2RIn 		= cursor.getString(iR2RIn);
	    	 result.R2ROut 		= cursor.getString(iR2ROut);
	    	 result.En 			= cursor.getString(iEn);
	    	 result.auto_g 		= cursor.getString(iAutoG);
	    	 result.Package 	= cursor.getString(iPackage);
	    	 
	    	 cursor.moveToNext();
	    	 
	     }else result = null;	
	     
    	 if (result != null)
    		 result.CursorPos = cursor.getPosition();
    	 
    	 return result;
    }
    
    
    /**
     * Same read-and-advance pattern as getData, but for the comparator projection, which adds the
     * time response and output columns. It needs Select with datasheet 0 on a comparator table.
     */
    public my_table_comparators getData_comparators() {   
        int iPart, iChannel, iTempMin, iTempMax, iIccTyp, iVccMin, iVccMax, iTimeResponse, iVio, iR2RIn, iAutoG, iOutput, iPackage;	     
        
	     iPart       	 = cursor.getColumnIndex(KEY_PART);	     
	     iChannel    	 = cursor.getColumnIndex(KEY_CHANNEL);
	     iTempMin    	 = cursor.getColumnIndex(KEY_TEMP_MIN);
	     iTempMax    	 = cursor.getColumnIndex(KEY_TEMP_MAX);
	     iIccTyp     	 = cursor.getColumnIndex(KEY_ICC_TYP);
	     iVccMin     	 = cursor.getColumnIndex(KEY_VCC_MIN);
	     iVccMax     	 = cursor.getColumnIndex(KEY_VCC_MAX);
	     iTimeResponse   = cursor.getColumnIndex(KEY_TIME_RESPONSE);
	     iVio	     	 = cursor.getColumnIndex(KEY_VIO);
	     iR2RIn	     	 = cursor.getColumnIndex(KEY_R2R_IN);
	     iAutoG	     	 = cursor.getColumnIndex(KEY_AUTO_G);
	     iOutput	     = cursor.getColumnIndex(KEY_OUTPUT);
	     iPackage	     = cursor.getColumnIndex(KEY_PACKAGE);
	     
		    
	     my_table_comparators result = new my_table_comparators();	    
   	 
	     if (!cursor.isAfterLast()) 
	     {	     
	    	 result.Part 		= cursor.getString(iPart);
	    	 result.Channel 	= cursor.getString(iChannel); 
	    	 result.TempMin 	= cursor.getString(iTempMin);
	    	 result.TempMax 	= cursor.getString(iTempMax);
	    	 result.IccTyp 		= cursor.getString(iIccTyp);
	    	 result.VccMin 		= cursor.getString(iVccMin);
	    	 result.VccMax 		= cursor.getString(iVccMax);
	    	 result.TimeResponse= cursor.getString(iTimeResponse);
	    	 result.Vio 		= cursor.getString(iVio);
	    	 result.R2RIn 		= cursor.getString(iR2RIn);
	    	 result.auto_g 		= cursor.getString(iAutoG);
	    	 result.Package 	= cursor.getString(iPackage);
	    	 result.Output 		= cursor.getString(iOutput);
	    	 
	    	 cursor.moveToNext();
	    	 
	     }else result = null;	
	     
   	 if (result != null)
   		 result.CursorPos = cursor.getPosition();
   	 
   	 return result;
   }
    
    
    /**
     * Same pattern for the current-sensing projection, which has no channel column but does carry
     * the input common-mode bounds and gain. It needs a current-sensing Select first.
     */
    public my_table_current_sensing getData_current_sensing() {   
          int iPart, iTempMin, iTempMax, iIccMax, iVicmMin, iVicmMax, iVccMin, iVccMax, iAutoG, iPackage, iGain;	     
          
   	     iPart       = cursor.getColumnIndex(KEY_PART);	     
   	     iTempMin    = cursor.getColumnIndex(KEY_TEMP_MIN);
  	     iTempMax    = cursor.getColumnIndex(KEY_TEMP_MAX);
  	     iIccMax     = cursor.getColumnIndex(KEY_ICC_MAX);
  	     iVicmMin    = cursor.getColumnIndex(KEY_VICM_MIN);
  	     iVicmMax    = cursor.getColumnIndex(KEY_VICM_MAX);
  	     iVccMin     = cursor.getColumnIndex(KEY_VCC_MIN);
  	     iVccMax     = cursor.getColumnIndex(KEY_VCC_MAX);
  	     iAutoG	     = cursor.getColumnIndex(KEY_AUTO_G);
  	     iPackage	 = cursor.getColumnIndex(KEY_PACKAGE);
  	     iGain	     = cursor.getColumnIndex(KEY_GAIN);  	     
  		    
  	     my_table_current_sensing result = new my_table_current_sensing();	    
     	 
  	     if (!cursor.isAfterLast()) 
  	     {	     
  	    	 result.Part 		= cursor.getString(iPart);	    	 
  	    	 result.TempMin 	= cursor.getString(iTempMin);
  	    	 result.TempMax 	= cursor.getString(iTempMax);
  	    	 result.IccMax 	    = cursor.getString(iIccMax);
  	    	 result.VicmMin 	= cursor.getString(iVicmMin);
  	    	 result.VicmMax 	= cursor.getString(iVicmMax);
  	    	 result.VccMin 		= cursor.getString(iVccMin);
  	    	 result.VccMax 		= cursor.getString(iVccMax);
  	    	 result.auto_g 		= cursor.getString(iAutoG);
  	    	 result.Package 	= cursor.getString(iPackage);
  	    	 result.Gain		= cursor.getString(iGain); 
  	    	 
  	    	 cursor.moveToNext();
  	    	 
  	     }else result = null;	
  	     
     	 if (result != null)
     		 result.CursorPos = cursor.getPosition();
     	 
     	 return result;
    }
    
    
    /**
     * Same pattern for the high-speed projection, whose columns match columns_high_speed_amps in
     * Select.
     */
    public my_table_high_speed getData_high_speed() {   
           int iPart, iChannel, iTempMin, iTempMax, iIccTyp, iVccMin, iVccMax, iVio, iGBP, iSR, iEN, iAutoG, iPackage;	     
           
      	     iPart       = cursor.getColumnIndex(KEY_PART);	     
      	     iChannel    = cursor.getColumnIndex(KEY_CHANNEL);
      	     iTempMin    = cursor.getColumnIndex(KEY_TEMP_MIN);
      	     iTempMax    = cursor.getColumnIndex(KEY_TEMP_MAX);
      	     iIccTyp     = cursor.getColumnIndex(KEY_ICC_TYP);
      	     iVccMin     = cursor.getColumnIndex(KEY_VCC_MIN);
      	     iVccMax     = cursor.getColumnIndex(KEY_VCC_MAX);
      	     iVio	     = cursor.getColumnIndex(KEY_VIO);
      	     iGBP	     = cursor.getColumnIndex(KEY_GBP);
      	     iSR	     = cursor.getColumnIndex(KEY_SR);
      	     iEN	     = cursor.getColumnIndex(KEY_EN);
      	     iAutoG	     = cursor.getColumnIndex(KEY_AUTO_G);
      	     iPackage	 = cursor.getColumnIndex(KEY_PACKAGE);
      	     
      		    
      	     my_table_high_speed result = new my_table_high_speed();	    
         	 
      	     if (!cursor.isAfterLast()) 
      	     {	     
      	    	 result.Part 		= cursor.getString(iPart);
      	    	 result.Channel 	= cursor.getString(iChannel); 
      	    	 result.TempMin 	= cursor.getString(iTempMin);
      	    	 result.TempMax 	= cursor.getString(iTempMax);
      	    	 result.IccTyp 		= cursor.getString(iIccTyp);
      	    	 result.VccMin 		= cursor.getString(iVccMin);
      	    	 result.VccMax 		= cursor.getString(iVccMax);
      	    	 result.Vio 		= cursor.getString(iVio);
      	    	 result.GBP 		= cursor.getString(iGBP); 
      	    	 result.SR 			= cursor.getString(iSR); 
      	    	 result.En 			= cursor.getString(iEN);
      	    	 result.auto_g 		= cursor.getString(iAutoG);
      	    	 result.Package 	= cursor.getString(iPackage);
      	    	 
      	    	 cursor.moveToNext();
      	    	 
      	     }else result = null;	
      	     
         	 if (result != null)
         		 result.CursorPos = cursor.getPosition();
         	 
         	 return result;
        }
    
    
    
    
    /**
     * Reads the version column at the current row and does not advance. After a version Select the
     * cursor sits on the first row, so the first row's value is returned.
     */
    public String getDataVersion() {   
      
        String Actual_version; 
         int version;	     
         
	     version	 = cursor.getColumnIndex("version");	
		    		    
	     Actual_version = cursor.getString(version);	     
 
	     return Actual_version;
    
    }
    
    
    
    /**
     * Reads the datasheet column after a Select with datasheet 1. Nothing moves the cursor, so
     * repeated calls return the same row's value.
     */
    public String getDatasheetLink(){
    	String link = cursor.getString(cursor.getColumnIndex("datasheet"));
    	return link;
    }
    
    
        
}
