/*
 * Defines the SQLite file "fmc.db" at schema version 3, with two media tables, h5_image and
 * h5_videos, each keyed by an autoincrement _id and carrying a required sync text column that
 * ADBManager reads and writes. onCreate builds the current schema for a new database, and
 * onUpgrade brings older databases up to it by falling through version steps in order.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "fmc.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so each new
     * version needs a matching case below.
     */
    public static final int DBVERSION = 3;



    public DBHelper(Context context) {
        super(context, DB_NAME, null, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        final String CREATE_H5_IMAGE_SQL = "create table if not exists h5_image("
                + "_id INTEGER PRIMARY KEY autoincrement,"
                + "ownerId TEXT,"
                + "sync TEXT not null,"
                + "ownerObject TEXT,"
                + "imageUrl TEXT,"
                + "timeStamp TEXT,"
                + "isUpload TEXT,"
                + "ownerType TEXT" + ")";


        final String CREATE_H5_VIDEOS_SQL = "create table if not exists h5_videos("
                + "_id INTEGER PRIMARY KEY autoincrement,"
                + "ownerId TEXT,"
                + "sync TEXT not null,"
                + "ownerObject TEXT,"
                + "videoUrl TEXT,"
                + "timeStamp TEXT,"
                + "videoLocalUrl TEXT,"
                + "isUpload TEXT,"
                + "ownerType TEXT" + ")";

        db.execSQL(CREATE_H5_IMAGE_SQL);


        db.execSQL(CREATE_H5_VIDEOS_SQL);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: from version 1, timeStamp is added to h5_image and control then falls into case
        // 2, which creates h5_videos; from version 2, only h5_videos is created.
        switch (oldVersion) {
            case 1:
                db.execSQL("alter table h5_image add timeStamp text");
                // fall through so later upgrade steps are applied too
            case 2:
                // Must match the definition in onCreate so that upgraded and newly created
                // databases end with the same schema; "if not exists" makes it harmless if the
                // table is already present.
                final String CREATE_H5_VIDEOS_SQL = "create table if not exists h5_videos("
                        + "_id INTEGER PRIMARY KEY autoincrement,"
                        + "ownerId TEXT,"
                        + "sync TEXT not null,"
                        + "ownerObject TEXT,"
                        + "videoUrl TEXT,"
                        + "timeStamp TEXT,"
                        + "videoLocalUrl TEXT,"
                        + "isUpload TEXT,"
                        + "ownerType TEXT" + ")";
                db.execSQL(CREATE_H5_VIDEOS_SQL);
                break;
            default:
                break;
        }
    }

}
