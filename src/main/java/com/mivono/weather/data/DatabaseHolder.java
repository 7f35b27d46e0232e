/*
 * Opens one SQLite file read-write without localized collators and keeps the handle so that close
 * can release it later.
 */
package com.mivono.weather.data;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseHolder {
    private SQLiteDatabase database;

    public SQLiteDatabase open(String database_path){
        database = SQLiteDatabase.openDatabase(
                database_path, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return database;
    }

    public void close(){
        // Does nothing if open was never called.
        if (database != null)
            database.close();
    }
}
