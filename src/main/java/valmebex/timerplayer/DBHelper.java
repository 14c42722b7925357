/*
 * Creates the SQLite schema and rebuilds it on upgrade: four tables with the same name, min and
 * sec columns keyed by an autoincrement count, plus a Timerstate table holding vibration and sound
 * flags. SQLiteOpenHelper calls onCreate on first open and onUpgrade when the version rises, and
 * onUpgrade drops every table before recreating them.
 */
package valmebex.timerplayer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        //TIMER 테이블 생성
        String sql = "CREATE TABLE Timer (count INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, min INTEGER, sec INTEGER);";
        db.execSQL(sql);
        sql = "CREATE TABLE Timer2 (count INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, min INTEGER, sec INTEGER);";
        db.execSQL(sql);
        sql = "CREATE TABLE Timer3 (count INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, min INTEGER, sec INTEGER);";
        db.execSQL(sql);
        sql = "CREATE TABLE Timer4 (count INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, min INTEGER, sec INTEGER);";
        db.execSQL(sql);
        sql = "CREATE TABLE Timerstate (vibration INTEGER,sound INTEGER);";
        db.execSQL(sql);
        // Seeds one row so that Timerstate already has a row from the first open.
        sql = "INSERT INTO Timerstate VALUES (0,0);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //데이터베이스 업그레이드할 때 마다 DROP TABLE 후 다시 만들어줌
        String sql = "DROP TABLE IF EXISTS Timer";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS Timer2";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS Timer3";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS Timer4";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS Timerstate";
        db.execSQL(sql);
        // Rebuilding through onCreate re-seeds Timerstate, so an upgrade resets both flags to 0
        // and drops all stored timers.
        onCreate(db);
    }
}
