/*
 * Wraps one SQLite database file, prepared by CityDataUtils and opened through a DatabaseHolder in
 * the constructor. It runs deletes, inserts and updates on the tmpcity table and reads on any
 * table. Each write runs in its own transaction whose exceptions are printed rather than
 * propagated, except that a failed insert becomes an SQLException. Every method uses the one
 * shared database handle, so none may run after close.
 */
package com.mivono.weather.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.mivono.weather.util.CityDataUtils;

public class CityStore{

    public CityStore(Context context) {
        this.context = context;
        dbHelper = new DatabaseHolder();

        // Runs before open: openDatabase is called without CREATE_IF_NECESSARY, so the file at
        // getCityFilePath must already exist when it is opened.
        CityDataUtils.copyCityFromAssets(this.context);
        database = dbHelper.open(CityDataUtils.getCityFilePath(this.context));
    }

    public void close(){
        dbHelper.close();
    }

    public int delete(String whereClause, String[] whereArgs){
        int result = 0;
        database.beginTransaction();
        try{
            // If delete throws, setTransactionSuccessful is skipped, endTransaction rolls the
            // change back, and the method returns 0.
            result = database.delete("tmpcity", whereClause, whereArgs);
            database.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            database.endTransaction();
        }
        
        return result;
    }

    public void insert(ContentValues values){
        long rowID = -1;
        values = (values != null) ? new ContentValues(values) : new ContentValues();

        database.beginTransaction();
        try{
            // The refreshTime null-column hack lets an empty or null values set still insert a
            // row, with refreshTime NULL; insert reports failure as -1, which leaves rowID below
            // 0.
            rowID = database.insert("tmpcity", "refreshTime", values);
            database.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            database.endTransaction();
        }

        if (rowID < 0)
        {
            throw new SQLException("Failed to insert row");
        }

    }

    public Cursor query(String table, String[] projection, String selection,
            String[] selectionArgs, String sortOrder){
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);

        // A null or empty sortOrder falls back to ascending _id; the returned Cursor belongs to
        // the caller, who must close it.
        if (TextUtils.isEmpty(sortOrder))
        {
            sortOrder = "_id ASC";
        }

        return qb.query(database, projection, selection, selectionArgs,
                null, null, sortOrder);
    }
    
    public Cursor queryCities(String[] projection, String selection,
            String[] selectionArgs, String sortOrder){
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("tmpcity");
        if (TextUtils.isEmpty(sortOrder)){
            sortOrder = "_id ASC";
        }
        return qb.query(database, projection, selection, selectionArgs,
                null, null, sortOrder);        
    }    

    public int update(ContentValues values, String whereClause, String[] whereArgs){

        int result = 0;
        database.beginTransaction();
        try{
            result = database.update("tmpcity", values, whereClause, whereArgs);
            database.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            database.endTransaction();
        }

        return result;
    }

    private DatabaseHolder                  dbHelper;
    private SQLiteDatabase                  database;
    private Context                         context;
}
