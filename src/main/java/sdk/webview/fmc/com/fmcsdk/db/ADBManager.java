/*
 * Wraps a SQLiteOpenHelper's database in insert, query, update and delete helpers that move rows
 * between tables and Record objects. SQL text is built by concatenating table names and raw where
 * clauses. Most methods first re-fetch the database from the helper into the shared db field and
 * then run their statement on it. Reads turn each row into a Record: the "sync" column becomes its
 * sync state, the other columns become string values, and the record is marked unchanged. Writes
 * do the reverse, adding the sync state back as a "sync" column; update falls back to insert when
 * no row matches, and most failures are printed and swallowed rather than thrown.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description ---封装一些数据库的操作
 **/
public class ADBManager {
    /**
     * Source of every database handle; the two private getters reassign db from it before most
     * operations.
     */
    SQLiteOpenHelper dbHelper;
    /**
     * Shared by all methods and overwritten on almost every call, so it always holds the most
     * recently fetched handle.
     */
    SQLiteDatabase db;



    /**
     * Fetching the writable database here makes the helper create or upgrade the schema as soon as
     * the manager is built.
     */
    public ADBManager(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
        db = this.dbHelper.getWritableDatabase();
    }

    public void execSQL(String sql) {
        getWriteableDatabase();
        db.execSQL(sql);
    }

    /**
     * All statements run in one transaction: setTransactionSuccessful is reached only if every
     * execSQL succeeds, so one failure rolls back the whole batch. The exception is rethrown after
     * endTransaction runs in finally. A null or empty array returns without touching the database.
     */
    public void execSqlsInTransition(String[] sqls) throws Exception {
        if (sqls == null || sqls.length == 0) {
            return;
        }
        getWriteableDatabase();
        try {
            db.beginTransaction();
            for (String sql : sqls) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            db.endTransaction();
        }

    }

    private void getWriteableDatabase() {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Only this fetch is synchronized on the manager; the writable fetch and the queries
     * themselves are not.
     */
    private synchronized void getReadableDatabase() {
        db = dbHelper.getReadableDatabase();
    }

    public void execSQL(String sql, Object[] args) {
        getWriteableDatabase();
        db.execSQL(sql, args);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long insert(String tableName, ContentValues values) {
        getWriteableDatabase();
        long id = db.insert(tableName, null, values);
        return id;
    }

    /**
     * Each record is inserted separately and gets its own _id; there is no surrounding
     * transaction, so rows inserted before a failure stay.
     */
    public void insert(List<Record> records) {
        getWriteableDatabase();
        Iterator<Record> it = records.iterator();
        while (it.hasNext()) {
            Record r = it.next();
            insert(r);
        }
    }

    /**
     * Copies every field's string value plus the sync state into ContentValues, then writes the
     * returned row id back into the record's _id. If the insert throws, _id becomes 0; if SQLite
     * reports failure, it becomes -1.
     */
    public void insert(Record record) {
        getWriteableDatabase();

        String tableName = record.getTable();
        Iterator<String> fields = record.getFields().iterator();// 字段名称集合
        ContentValues contentValues = new ContentValues();
        while (fields.hasNext()) {
            String field = fields.next();

            contentValues.put(field, record.getString(field));
        }
        // Both tables declare sync as not null, so this column must always be supplied.
        contentValues.put("sync", record.getSyncState().toString());
        long id = 0;
        try {
            id = insert(tableName, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        record.setValue("_id", id);
    }

    /**
     * Returns only the first matching row, or null when nothing matches or any exception occurs.
     * An empty where selects from the whole table.
     */
    public Record getRecord(String tableName, String where) {

        Record result = new Record(tableName);
        Record.Sync syncState = Record.Sync.SYNC;
        String sql = "select * from " + tableName;
        // where must not be null here, because isEmpty is called before the try block.
        if (!where.isEmpty()) {
            sql += (" where " + where);
        }
        Cursor cursor = null;
        try {
            getReadableDatabase();
            // 读取数据库数据
            cursor = db.rawQuery(sql, null);

            // No row yields null; the finally block still closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }

            int columnCount = cursor.getColumnCount();
            String columnName;
            String value;
            for (int j = 0; j < columnCount; j++) {
                columnName = cursor.getColumnName(j);
                value = cursor.getString(j);
                // valueOf throws for a value that matches no Sync constant; the catch below then
                // turns the whole lookup into null. A table without a sync column keeps the SYNC
                // default.
                if (columnName.equals("sync")) {
                    syncState = Record.Sync.valueOf(value);
                } else {
                    result.setValue(columnName, value);
                }
            }
            result.setSyncState(syncState);
            // Marking the record unchanged means update(Record, ...) writes it back only after it
            // has been modified.
            result.setChanged(false);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns every distinct row. A null or empty where selects the whole table, and on an
     * exception the rows collected so far are returned.
     */
    public List<Record> getRecords(String tableName, String where) {
        List<Record> result = new ArrayList<Record>();
        String sql = "select distinct * from " + tableName;
        if (where != null && !where.isEmpty()) {
            sql += (" where " + where);
        }
        Cursor cursor = null;
        try {
            getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            int columnCount = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                Record record = new Record(tableName);
                Record.Sync syncState = Record.Sync.SYNC;
                String columnName;
                String value;
                for (int j = 0; j < columnCount; j++) {
                    columnName = cursor.getColumnName(j);
                    value = cursor.getString(j);
                    if (columnName.equals("sync")) {
                        syncState = Record.Sync.valueOf(value);
                    } else {
                        record.setValue(columnName, value);
                    }
                }
                record.setSyncState(syncState);
                record.setChanged(false);
                result.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Deduplicates on the column named tableName + "id"; for table "h5_image" that is
     * "h5_imageid".
     */
    public List<Record> getRecords(String tableName, String where, boolean
            isDelRepeat) {
        return getRecords(tableName, where, isDelRepeat, tableName + "id");
    }

    /**
     * The optional duplicate delete and the read share one transaction. It commits only if the
     * read completes; if the read throws, the delete is rolled back and the partly filled list is
     * still returned.
     */
    public List<Record> getRecords(String tableName, String where, boolean isDelRepeat, String field) {

        getReadableDatabase();
        db.beginTransaction();
        if (isDelRepeat) {
            // 删除重复数据
            String sql = "delete from " + tableName + " where _id not in (select max(_id) from " + tableName +
                    " group " + "by " + field + ")";
            try {
                db.execSQL(sql);
            } catch (RuntimeException e) {
                // Ends the transaction uncommitted before rethrowing, so the handle is not left
                // inside an open transaction.
                db.endTransaction();
                throw e;
            }
        }

        List<Record> result = new ArrayList<Record>();
        String sql = "select distinct * from " + tableName;
        if (where != null && !where.isEmpty()) {
            sql += (" where " + where);


        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            int columnCount = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                Record record = new Record(tableName);
                Record.Sync syncState = Record.Sync.SYNC;
                String columnName;
                String value;
                for (int j = 0; j < columnCount; j++) {
                    columnName = cursor.getColumnName(j);
                    value = cursor.getString(j);
                    if (columnName.equals("sync")) {
                        syncState = Record.Sync.valueOf(value);
                    } else {
                        record.setValue(columnName, value);
                    }
                }
                record.setSyncState(syncState);
                record.setChanged(false);
                result.add(record);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return result;
    }

    /**
     * 根据列名columns 查询对应的值
     *
     * @param table
     * @param columns
     * @param where
     * @return
     */
    public Map<String, String> getValues(String table, String[] columns, String where) {
        // Reads only the first row; cursor column i is stored under columns[i], which relies on
        // the select listing the columns in array order. No row or an error gives an empty map.
        Map<String, String> map = new HashMap<String, String>();
        StringBuffer sql = new StringBuffer("select ");

        for (String str : columns) {
            sql.append(str).append(",");
        }

        // Drops the trailing comma. Example: {"a","b"} gives "select a,b".
        sql.replace(sql.length() - 1, sql.length(), "");// 去"，"
        sql.append(" from ").append(table);

        if (where != null && where.length() > 0) {
            sql.append(" where ").append(where);
        }

        Cursor cursor = null;
        try {
            // rawQuery fetches the writable database itself, so no explicit fetch is needed here.
            cursor = rawQuery(sql.toString(), null);

            if (cursor.moveToFirst()) {
                for (int i = 0; i < columns.length; i++) {
                    map.put(columns[i], cursor.getString(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return map;
    }

    /**
     * 获取多列值
     *
     * @param table
     * @param columns
     * @param where
     * @return
     */
    public List<Map<String, String>> getValuesList(String table, String[] columns, String where) {

        // One map per distinct row, keyed by the requested column names in array order.
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        StringBuffer sql = new StringBuffer("select distinct ");
        for (String str : columns) {
            sql.append(str).append(",");
        }

        sql.replace(sql.length() - 1, sql.length(), "");// 去"，"
        sql.append(" from ").append(table);

        if (where != null && where.length() > 0) {
            sql.append(" where ").append(where);
        }

        Cursor cursor = null;
        try {
            cursor = rawQuery(sql.toString(), null);

            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < columns.length; i++) {
                    map.put(columns[i], cursor.getString(i));
                }
                result.add(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public String getValue(String tableName, String column, String where) {
        String result = "";
        // The where clause is always appended, so callers must pass a real condition.
        String sql = "select " + column + " from " + tableName + " where " + where;
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                // Gives null when the stored value is SQL NULL; no row or a query error leaves "".
                result = cursor.getString(0);
            }
        } catch (Exception e) {
            // query errors yield an empty value
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * All deletes share one transaction: any exception is printed and the transaction ends
     * uncommitted, so none of the deletes are kept.
     */
    public void deleteRecords(List<Record> rs) {
        if (rs == null || rs.size() == 0) {
            return;
        }
        getWriteableDatabase();
        db.beginTransaction();
        try {
            for (Record r : rs) {
                delete(r);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void delete(Record record) {
        getWriteableDatabase();

        String tableName = record.getTable();

        // Records whose _id is empty have no row to target and are skipped.
        String id = record.getString("_id");
        if (id.isEmpty()) {
            return;
        }
        delete(tableName, "_id=?", new String[]{id});
    }

    public void delete(String tableName, String whereClause, String[] whereArgs) {
        getWriteableDatabase();
        db.delete(tableName, whereClause, whereArgs);
    }

    public void updateById(Record record) {
        getWriteableDatabase();
        if (record != null) {
            // Matches on _id, and a null record is ignored.
            update(record, "_id=?", new String[]{record.getString("_id")});
        }
    }

    /**
     * 多条数据更新
     *
     * @param rs
     */
    public void updateRecords(List<Record> rs) {
        // Each record is upserted separately, without a transaction.
        getWriteableDatabase();
        Iterator<Record> it = rs.iterator();
        while (it.hasNext()) {
            Record r = it.next();
            updateById(r);
        }
    }

    /**
     * Acts as an upsert. If no row matches, the whole record is inserted and gets a new _id.
     * Otherwise the row is updated only if the record is marked changed, and only its non-null
     * fields are written, so a null value never clears a column.
     */
    public void update(Record record, String whereClause, String[] whereArgs) {
        getWriteableDatabase();

        String tableName = record.getTable();
        String sql = "select * from " + tableName;
        if (!whereClause.isEmpty()) {
            sql = sql + " where " + whereClause;
        }

        Cursor cursor = null;
        try {
            getWriteableDatabase();
            cursor = db.rawQuery(sql, whereArgs);
            // The insert path ignores isChanged, so even an unmodified record becomes a new row.
            if (cursor.getCount() == 0) {
                // 原先不存在这条，执行插入
                insert(record);
            } else {
                if (record.isChanged()) {
                    ContentValues contentValues = new ContentValues();
                    for (String field : record.getFields()) {
                        String value = record.getString(field);
                        if (value != null) {
                            contentValues.put(field, record.getString(field));
                        }
                    }
                    update(tableName, contentValues, whereClause, whereArgs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the number of rows updated.
     */
    public int update(String tableName, ContentValues cv, String whereClause, String[] whereArgs) {
        getWriteableDatabase();
        int i = db.update(tableName, cv, whereClause, whereArgs);
        return i;
    }

    public boolean contain(String tableName, String where) {
        // count(1) always returns exactly one row, so the loop below runs once and the result is
        // true only when the count is above zero. Unlike the other queries, exceptions propagate
        // to the caller.
        String sql = "select count(1) from " + tableName;
        if (!TextUtils.isEmpty(where))
            sql += " where " + where;

        boolean isExist = false;

        getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);


        while (cursor.moveToNext()) {
            if (cursor.getInt(0) > 0) {
                isExist = true;
            } else {
                isExist = false;
            }
        }
        cursor.close();
        return isExist;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        getWriteableDatabase();
        Cursor c = db.rawQuery(sql, selectionArgs);
        return c;
    }

    /**
     * Closes only the current handle; later calls fetch a handle from the helper again.
     */
    public void close() {
        db.close();
    }

    public SQLiteDatabase getDB() {
        getWriteableDatabase();
        return db;
    }
}
