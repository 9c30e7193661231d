/*
 * Stores whitelisted package names in a SQLite database named "Clean" at version 1, in one
 * WhiteList table with autoincrement ids. addWhiteList inserts a row, searchWhiteList reads rows
 * that match a name exactly, and isWhiteListed reports whether that search found anything. An
 * upgrade drops the table and recreates it empty.
 */
package com.belvevo.powercleaner.booster.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belvevo.powercleaner.booster.object.WhiteListItem;

import java.util.ArrayList;
import java.util.List;

public class WhiteListDatabaseHelper extends SQLiteOpenHelper {

    public WhiteListDatabaseHelper(Context context) {
        super(context, "Clean", null, 1);
    }

    /**
     * Matches the exact package name, as addWhiteList stores it.
     */
    public List<WhiteListItem> searchWhiteList(String packageName) {
        Log.i("SQLite", "MyDatabaseHelper.searchTasks ... ");

        List<WhiteListItem> whiteListItems = new ArrayList<>();

        String query = "SELECT  * FROM " + "WhiteList" + " WHERE " +
                "App_Package_Name" + " = ?";

        // A writable handle is opened even though this method only reads, and it is not closed
        // here.
        SQLiteDatabase db = this.getWritableDatabase();
        // The argument is bound, not spliced into the SQL.
        Cursor cursor = db.rawQuery(query, new String[]{packageName});

        // On an empty result isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            WhiteListItem whiteListItem = new WhiteListItem();
            // SELECT * follows the CREATE TABLE order, so column 0 is App_Id, read as a string and
            // parsed, and column 1 is App_Package_Name.
            whiteListItem.setId(Integer.parseInt(cursor.getString(0)));
            whiteListItem.setPackageName(cursor.getString(1));
            whiteListItems.add(whiteListItem);
            cursor.moveToNext();
        }
        cursor.close();
        return whiteListItems;
    }

    public void addWhiteList(WhiteListItem whiteListItem) {
        Log.i("SQLite", "MyDatabaseHelper.addWhiteList ... " + whiteListItem.getPackageName());
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues insertValues = new ContentValues();
        insertValues.put("App_Package_Name", whiteListItem.getPackageName());
        // The table has no unique constraint, so adding the same package twice stores two rows and
        // the search returns both.
        db.insert("WhiteList", null, insertValues);
        db.close();
    }

    /**
     * True only for a package name stored exactly as given.
     */
    public boolean isWhiteListed(String packageName) {
        return searchWhiteList(packageName).size() != 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("SQLite", "MyDatabaseHelper.onCreate ... ");
        String CREATE_SECONDARY_TABLE = "CREATE TABLE WhiteList(App_Id INTEGER PRIMARY KEY " +
                "AUTOINCREMENT NOT NULL,App_Package_Name TEXT NOT NULL)";
        db.execSQL(CREATE_SECONDARY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("SQLite", "MyDatabaseHelper.onUpgrade ... ");
        // Every stored whitelist entry is lost on a version bump.
        db.execSQL("DROP TABLE IF EXISTS " + "WhiteList");
        onCreate(db);
    }
}
