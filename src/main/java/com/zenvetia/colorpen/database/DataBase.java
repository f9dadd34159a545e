/*
 * SQLiteOpenHelper for the ColorPenDB database, shared through getInstance. onCreate builds the
 * ColorVote, ColorColor, ImageLayers and DATA_VERSION tables when the database is first created;
 * onUpgrade is empty, so raising DATABASE_VERSION leaves an existing schema as it is.
 */
package com.zenvetia.colorpen.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase extends SQLiteOpenHelper {

	public static final String DATABASE_NAME 	= "ColorPenDB";
	public static final int DATABASE_VERSION 	= 1;
	public static final String COLOR_VOTE		= "ColorVote";
	/**
	 * The table this constant names is ColorColor, not Color.
	 */
	public static final String COLOR			= "ColorColor";
	public static final String IMAGE_LAYERS		= "ImageLayers";
	public static final String DATA_VERSION		= "DATA_VERSION";
	
	private static DataBase 	mInstance;
	
    public DataBase(Context context) {

            super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public static DataBase getInstance(Context context)
    {
    	// Lazily creates one helper; the context from the first call is kept and later ones are
    	// ignored.
    	if(mInstance == null)
    	{
    		mInstance = new DataBase(context);
    	}
    	return mInstance;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	
    	//ColorVote
    	String sCreateColorVote = "CREATE TABLE " + COLOR_VOTE 			+
    							  "( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
    							  "ColorVoteID TEXT not null," +
    							  "ColorVoteName TEXT not null," +
    							  "CreateTime TEXT not null,"+
    							  "ModifyTime TEXT not null,"+
    							  "ReservedOne TEXT, " +
    							  "ReservedTwo TEXT);";
    	// DataManager reads these columns by position (ColorVoteID 1, ColorVoteName 2, CreateTime
    	// 3, ModifyTime 4), so the column order here must stay in step with those reads.
    	db.execSQL(sCreateColorVote);
    	
    	//Color
    	String sCreateColor	= "CREATE TABLE " + COLOR 											  +
    						 "( _id INTEGER PRIMARY KEY AUTOINCREMENT, " 						  +
    						 "ColorVoteID not null,"				  +
    						 "ColorID TEXT not null,"		  +
    						 "color INTEGER not null,"		  +
    						 "ColorIndex INTEGER not null,"		  +
    						 "ColorName TEXT not null," 		  +
    						 "ColorAddress TEXT not null," 		  +
    						 "ColorLongitude DOUBLE not null," 	  +
    	                     "ColorLatitude DOUBLE not null," 	  +
    	                     "ColorRemarks TEXT not null,"		  +
    	 					 "CreateTime TEXT not null,"	  +
    	 					 "ModifyTime TEXT not null,"	  +
                             "ReservedOne TEXT, " 						  +
                             "ReservedTwo TEXT);";
    	// Positions 1 to 11, from ColorVoteID to ModifyTime, are read by index in DataManager.
    	// ColorVoteID has no declared type, so SQLite stores its values without type conversion.
    	db.execSQL(sCreateColor);	        
    	                      
    	
    	//ImageLayersID
    	String sCreateImageLayers = "CREATE TABLE " + IMAGE_LAYERS 				+
    							 "( _id INTEGER PRIMARY KEY AUTOINCREMENT, " 	+
    							 "ImageLayersID TEXT not null,"	+
                                 " ReservedOne TEXT);";
    	db.execSQL(sCreateImageLayers);	  
    	
    	String sCreateDataVersion = "CREATE TABLE " + DATA_VERSION 				+
    							 "( _id INTEGER PRIMARY KEY AUTOINCREMENT, " 	+
    							 "Version INTEGER not null,"	+
                                 " ReservedOne TEXT);";
    	db.execSQL(sCreateDataVersion);	  
    }
    
    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
