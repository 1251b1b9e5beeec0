/*
 * In-memory row: a table name, field values in the order they were first set, a sync state, and a
 * changed flag that every setValue raises.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 数据库中的一行：表名、按字段名保存的值和同步状态
 */
public class Record {

    public enum Sync {
        SYNC
    }

    private String table;
    /**
     * LinkedHashMap keeps fields in the order they were first set, so getFields returns them in
     * that order.
     */
    private Map<String, Object> values = new LinkedHashMap<String, Object>();
    private Sync syncState = Sync.SYNC;
    /**
     * Starts true, so a new record counts as changed before any value is set.
     */
    private boolean changed = true;

    public Record(String tableName) {
        this.table = tableName;
    }

    public String getTable() {
        return table;
    }

    public Set<String> getFields() {
        // A live view of the map's keys, not a copy: removing a name from it removes that field.
        return values.keySet();
    }

    /**
     * 没有这个字段时返回""；字段值为NULL时返回null
     */
    public String getString(String field) {
        if (!values.containsKey(field)) {
            return "";
        }
        Object value = values.get(field);
        // Any non-null value is turned into text; for example, Integer 5 becomes "5".
        return value == null ? null : String.valueOf(value);
    }

    public void setValue(String field, Object value) {
        values.put(field, value);
        changed = true;
    }

    public Sync getSyncState() {
        return syncState;
    }

    public void setSyncState(Sync syncState) {
        this.syncState = syncState;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
