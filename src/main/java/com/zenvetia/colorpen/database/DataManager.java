/*
 * Wraps the shared DataBase helper with insert, query, update and delete calls on the ColorVote
 * and ColorColor tables. The constructor opens the readable and writable handles that the other
 * methods use. Each database method catches exceptions, keeps the message in mExceptionString and
 * returns DBSuccess.ERROR, or a null Cursor from the two Cursor-returning queries, instead of
 * throwing. The list readers append to a list the caller supplies and map cursor columns by
 * position, so they depend on the column order in DataBase.onCreate.
 */
package com.zenvetia.colorpen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvetia.colorpen.database.DataBaseTableFiled.ColorVote;
import com.zenvetia.colorpen.database.DataBaseTableFiled.Colors;

import java.util.ArrayList;

public class DataManager {
    /**
     * Result of the write and list methods; for update and delete, SUCCESS also covers a condition
     * that matched no row.
     */
    public enum DBSuccess
    {
    	SUCCESS					,
    	ERROR					 	//Error
    	
    }
    private boolean				mInitialSuccess	= false;
    /**
     * Message of the most recently caught exception; it is never cleared, so after a later success
     * it still describes an old failure, and it can be null when the exception had no message.
     */
    public String				mExceptionString    = "";
    private static DataManager	mInstance;
    private Context				mContext			= null;
    private SQLiteDatabase 		mReadableDatabase 	= null;
    private SQLiteDatabase 		mWritableDatabase 	= null;
    private DataBase			mDataBase 			= null;

    public DataManager(Context context)
    {
    	mContext = context;
    	// Construction never throws. Callers must check getIsInitialSuccess, because the database
    	// handles stay null if opening failed.
    	mInitialSuccess = init();
    }
    public static DataManager getInstance(Context context)
    {
    	// Lazily creates one manager; the context from the first call is kept and later ones are
    	// ignored.
    	if(mInstance == null)
    	{
    		mInstance = new DataManager(context);
    	}
    	return mInstance;
    }
    public boolean getIsInitialSuccess()
    {
    	return mInitialSuccess;
    }
    private boolean init()
    {
        try
        {
        	DBSuccess isSuccess 	= openDatabase();
        	if(isSuccess == DBSuccess.SUCCESS)
        	{
        		return true;
        	}
        	else
        	{
        		return false;
        	}
        }
        catch(Exception e)
        {
        	mExceptionString = e.getMessage();
        	return false;
        }
    }
    /**
     * Open data base
     */
    public DBSuccess openDatabase()
    {
        try
        {
            // The helper is fetched only once, and a repeat call reopens both handles from it.
            // With a null context the helper stays null and the result is ERROR.
            if (mContext != null && mDataBase == null)
            {
                mDataBase = DataBase.getInstance(mContext);
            }
            if (mDataBase != null)
            {
                mReadableDatabase = mDataBase.getReadableDatabase();
                // Either handle being null gives ERROR; SQLiteOpenHelper may hand back the same
                // database object for both.
                mWritableDatabase = mDataBase.getWritableDatabase();
                if (mReadableDatabase != null && mWritableDatabase != null)
                {
                    return DBSuccess.SUCCESS;
                }
                else
                {
                    return DBSuccess.ERROR;
                }
            }
            else
            {
                return DBSuccess.ERROR;
            }
        }
        catch (Exception e)
        {
        	mExceptionString = e.getMessage();
            return DBSuccess.ERROR;
        }
    }
    
    public DBSuccess addColor(Colors data)
    {
    	DBSuccess 		isSuccess 		= DBSuccess.ERROR;
    	
    	try
    	{
    		// Every NOT NULL column of ColorColor is filled from data; a null field such as
    		// mColorName makes insert fail and return -1, which becomes ERROR.
    		ContentValues dataObject		= new ContentValues();
    		dataObject.put("ColorVoteID", data.mColorVoteID);
    		dataObject.put("ColorID", data.mColorID);
    		dataObject.put("color", data.mColor);
    		dataObject.put("ColorIndex",data.mColorIndex);
    		dataObject.put("ColorName", data.mColorName);
    		dataObject.put("ColorAddress",data.mColorAddress);
    		dataObject.put("ColorLongitude", data.mColorLongitude);
    		dataObject.put("ColorLatitude",data.mColorLatitude);
    		dataObject.put("ColorRemarks", data.mColorRemarks);
    		dataObject.put("CreateTime", data.mColorCreateTime);
    		dataObject.put("ModifyTime", data.mColorModifyTime);
    		// The reserved columns are written as empty strings rather than left NULL.
    		dataObject.put("ReservedOne", "");
            dataObject.put("ReservedTwo", "");
    		
    		// If init failed, mWritableDatabase is null, the call throws NullPointerException and
    		// the catch below reports ERROR.
    		long nResult 	= mWritableDatabase.insert(DataBase.COLOR, null, dataObject);
			if(nResult == -1)
			{
				isSuccess = DBSuccess.ERROR;
			}
			else
			{
				isSuccess = DBSuccess.SUCCESS;
			}
    	}
    	catch (OutOfMemoryError e)
    	{
        	// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
        	// reported as ERROR.
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	catch (Exception e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	return isSuccess;
    }
    public DBSuccess addColorVote(ColorVote data)
    {
    	DBSuccess 		isSuccess = DBSuccess.ERROR;
    	
    	try
    	{
    		// Only four columns are set; ReservedOne and ReservedTwo stay NULL, unlike rows from
    		// addColor.
    		ContentValues dataObject	= new ContentValues();
    		dataObject.put("ColorVoteID", data.mColorVoteID);
    		dataObject.put("ColorVoteName", data.mColorVoteName);
    		dataObject.put("CreateTime",data.mCreateTime);
    		dataObject.put("ModifyTime",data.mFixTime);
    		long nResult = mWritableDatabase.insert(DataBase.COLOR_VOTE, null, dataObject);
			if(nResult == -1)
			{
				isSuccess = DBSuccess.ERROR;
			}
			else
			{
				isSuccess = DBSuccess.SUCCESS;
			}
    	}
    	catch (OutOfMemoryError e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	catch (Exception e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	return isSuccess;
    }
    public DBSuccess getAllColorVoteNote(ArrayList<ColorVote> arrayList)
    {
    	DBSuccess isSuccess = DBSuccess.ERROR;
    	try
    	{
			// CreateTime is TEXT, so desc sorts strings; newest-first holds only for timestamp
			// formats that sort lexically.
			Cursor cursor	 =  mReadableDatabase.query(DataBase.COLOR_VOTE, null, null, null, null, null, "CreateTime desc");
			if(cursor.getCount() > 0)
			{
				while(cursor.moveToNext())
				{
					ColorVote data		= new ColorVote();
					// Columns are read by position: index 0 is _id, so reading starts at 1 in
					// DataBase's column order.
					data.mColorVoteID	= cursor.getString(1);
					data.mColorVoteName = cursor.getString(2);
					data.mCreateTime	= cursor.getString(3);
					data.mFixTime		= cursor.getString(4);
					
					// Rows are appended to the caller's list; if reading fails partway, rows
					// already added stay there.
					arrayList.add(data);
				}
			}
			cursor.close();
			isSuccess = DBSuccess.SUCCESS;
    	}
    	catch(Exception e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	return isSuccess;
    }
    public Cursor getTheColorVote(String id)
    {
    	Cursor cursor	= null;
    	DBSuccess isSuccess = DBSuccess.ERROR;
    	try
    	{
			// Returns the cursor unread, before its first row, for the caller to move through and
			// close; null if the query threw.
			cursor	 =  mReadableDatabase.query(DataBase.COLOR_VOTE, null, 
					"ColorVoteID = ?", new String[]{String.valueOf(id)}, null, null, null);
			isSuccess = DBSuccess.SUCCESS;
    	}
    	catch(Exception e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	return cursor;
    }
    public Cursor getTheColor(String ID)
    {
    	DBSuccess isSuccess = DBSuccess.ERROR;
    	Cursor cursor = null;
    	try
    	{
			 // String.valueOf turns a null ID into the text "null", so the query then matches only
			 // rows whose ColorID is that text.
			 cursor = mReadableDatabase.query(DataBase.COLOR, null, "ColorID = ?", new String[]{String.valueOf(ID)}, null, null, null);

			isSuccess = DBSuccess.SUCCESS;
    	}
    	catch(Exception e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	return cursor;
    }
    public DBSuccess getTheVoteAllColor(ArrayList<Colors> arrayList,String id)
    {
    	DBSuccess isSuccess = DBSuccess.ERROR;
    	try
    	{
			// Colors of one vote come back ordered by ColorIndex, lowest first; the column is
			// INTEGER, so the sort is numeric.
			Cursor cursor	 =  mReadableDatabase.query(DataBase.COLOR, null, "ColorVoteID = ?", new String[]{String.valueOf(id)}, null, null, "ColorIndex asc");
			if(cursor.getCount() > 0)
			{
				while(cursor.moveToNext())
				{
					Colors data			= new Colors();
					// Indices 1 to 11 follow the ColorColor column order in DataBase.onCreate.
					data.mColorVoteID	= cursor.getString(1);
					data.mColorID		= cursor.getString(2);
					data.mColor			= cursor.getInt(3);
					data.mColorIndex	= cursor.getInt(4);
					data.mColorName		= cursor.getString(5);
					data.mColorAddress	= cursor.getString(6);
					data.mColorLongitude= cursor.getLong(7);
					data.mColorLatitude	= cursor.getLong(8);
					data.mColorRemarks	= cursor.getString(9);
					data.mColorCreateTime = cursor.getString(10);
					data.mColorModifyTime = cursor.getString(11);
					
					arrayList.add(data);
				}
			}
			cursor.close();
			isSuccess = DBSuccess.SUCCESS;
    	}
    	catch(Exception e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	return isSuccess;
    }
    
    public DBSuccess updateColorVoteColorID(String ID,int ColorIndex)
    {
    	DBSuccess isSuccess = DBSuccess.ERROR;
    	
    	try
    	{
    		ContentValues dataObject	= new ContentValues();
    		// Only ColorIndex of the row with this ColorID changes; ModifyTime is left as it was.
    		dataObject.put("ColorIndex", ColorIndex);

    		// update returns the number of rows changed, so an ID that matches no row gives 0 and
    		// still yields SUCCESS.
    		long nResult = mWritableDatabase.update(DataBase.COLOR, dataObject,  "ColorID = ?", new String[]{String.valueOf(ID)});

    		if(nResult == -1)
			{
				isSuccess = DBSuccess.ERROR;
			}
			else
			{
				isSuccess = DBSuccess.SUCCESS;
			}
    	}
    	catch (OutOfMemoryError e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	catch (Exception e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	return isSuccess;
    }
    public DBSuccess updateColorVoteName(String id,String name)
    {
    	DBSuccess isSuccess = DBSuccess.ERROR;
    	
    	try
    	{
    		ContentValues dataObject	= new ContentValues();
    		dataObject.put("ColorVoteName", name);

    		// Renames the vote; CreateTime and ModifyTime are left unchanged.
    		long nResult = mWritableDatabase.update(DataBase.COLOR_VOTE, dataObject,  "ColorVoteID = ?", new String[]{String.valueOf(id)});

    		if(nResult == -1)
			{
				isSuccess = DBSuccess.ERROR;
			}
			else
			{
				isSuccess = DBSuccess.SUCCESS;
			}
    	}
    	catch (OutOfMemoryError e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	catch (Exception e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	return isSuccess;
    }
    public DBSuccess updateColor(String id,int color,String time)
    {
    	DBSuccess isSuccess = DBSuccess.ERROR;
    	
    	try
    	{
    		ContentValues dataObject	= new ContentValues();
    		// Stores the new color with the caller's time string as ModifyTime, for every row with
    		// this ColorID.
    		dataObject.put("color", color);
    		dataObject.put("ModifyTime", time);
    		
    		long nResult = mWritableDatabase.update(DataBase.COLOR, dataObject,  "ColorID = ?", new String[]{String.valueOf(id)});

    		if(nResult == -1)
			{
				isSuccess = DBSuccess.ERROR;
			}
			else
			{
				isSuccess = DBSuccess.SUCCESS;
			}
    	}
    	catch (OutOfMemoryError e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	catch (Exception e)
    	{
    		mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	return isSuccess;
    }
    public DBSuccess deleteTheColor(String id)
    {
    	// Starts at SUCCESS, so deleting an ID that matches no row, where delete returns 0, still
    	// reports SUCCESS.
    	DBSuccess isSuccess = DBSuccess.SUCCESS;
    	try
    	{
    		long nResult = mWritableDatabase.delete(DataBase.COLOR, "ColorID = ?", new String[]{String.valueOf(id)});
			if(nResult == -1)
			{
				isSuccess = DBSuccess.ERROR;
				
			}
    	}
    	catch (OutOfMemoryError e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	catch (Exception e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	return isSuccess;
    }
    public DBSuccess deleteColorVote(String id)
    {
    	DBSuccess isSuccess = DBSuccess.SUCCESS;
    	try
    	{
    		// Only the ColorVote row goes; ColorColor rows carrying this ColorVoteID are not
    		// removed here.
    		long nResult = mWritableDatabase.delete(DataBase.COLOR_VOTE, "ColorVoteID = ?", new String[]{String.valueOf(id)});
			if(nResult == -1)
			{
				isSuccess = DBSuccess.ERROR;
			}
    	}
    	catch (OutOfMemoryError e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	catch (Exception e)
    	{
        	mExceptionString = e.getMessage();
    		isSuccess = DBSuccess.ERROR;
    	}
    	return isSuccess;
    }
}
