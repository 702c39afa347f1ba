package com.fenlatec.rice.voice.text.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlatec.rice.voice.text.flow.AppUtils;
import com.fenlatec.rice.voice.text.models.DictionaryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The database field is set only by open(), so call open() before any query or write.
 */
public class DictionaryDatabase {
  private DatabaseHelper helper;
  private SQLiteDatabase database;

  public DictionaryDatabase(Context context) {
    if (context == null) {
      throw new NullPointerException("Context for DBAdapter was null");
    }
    helper = new DatabaseHelper(context);
  }

  public DictionaryDatabase open() {
    try {
      // If this fails, the error is only logged and database keeps its previous value, which is
      // null on first use.
      database = helper.getWritableDatabase();
    } catch (Exception e) {
      AppUtils.logError("OPEN DB ERROR: " + e);
    }
    return this;
  }

  public void close() {
    helper.close();
  }

  public long insert(String match, String replace) {
    ContentValues cv = new ContentValues();
    cv.put("_match", match);
    cv.put("_replace", replace);
    // SQLiteDatabase.insert returns the new row id, or -1 on failure.
    return database.insert("DictionaryTable", null, cv);
  }

  public void update(long id, String match, String replace) {
    ContentValues cv = new ContentValues();
    cv.put("_match", match);
    cv.put("_replace", replace);
    database.update("DictionaryTable", cv, "_id = ?", new String[]{Long.toString(id)});
  }

  public List<DictionaryItem> getAll() {
    List<DictionaryItem> dictionaryItems = new ArrayList<>();
    // The column order here fixes the indexes read below: 0 is id, 1 is match, 2 is replace.
    Cursor cursor = database.query("DictionaryTable", new String[]{"_id", "_match", "_replace"}, null, null, null, null, null);
    if (cursor != null && cursor.moveToFirst()) {
      do {
        DictionaryItem dictionaryItem = new DictionaryItem(
            cursor.getLong(0),
            cursor.getString(1),
            cursor.getString(2));
        dictionaryItems.add(dictionaryItem);
      } while(cursor.moveToNext());
    }
    if (cursor != null) {
      cursor.close();
    }

    return dictionaryItems;
  }

  public int count() {
    try {
      Cursor cursor = database.query("DictionaryTable", new String[]{"_id"}, null, null, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      return count;
    } catch (Exception e) {
      // Any failure, including an unopened database, is reported as zero rows.
      return 0;
    }
  }

  public void delete(long id) {
    database.delete("DictionaryTable", "_id = ?", new String[]{Long.toString(id)});
  }

  private static class DatabaseHelper extends SQLiteOpenHelper {
    DatabaseHelper(Context context) {
      super(context, "Database", null, 1);
    }

    @Override public void onCreate(SQLiteDatabase db) {
      try {
        db.execSQL(
            "create table DictionaryTable (_id integer primary key autoincrement, _match text, _replace text);");
      } catch (SQLException e) {
        AppUtils.logError("CREATE DB ERROR: " + e);
      }
    }

    @Override public void onUpgrade(SQLiteDatabase db, int i, int i1) {
      onCreate(db);
    }
  }
}
