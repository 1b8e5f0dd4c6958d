/*
 * Base for the insert and delete helpers: it runs each operation on an SQLiteDatabase inside a
 * transaction and, before running it, makes sure the entity's table exists and matches the mapped
 * columns. performActionOrThrow begins a transaction, calls checkTable, runs the action, marks
 * success and ends the transaction in a finally block; performAction prints any exception and
 * falls back to the action's default. checkTable creates a missing table from getCreatTableSQL or,
 * when the live columns differ from TableInfo's, rebuilds it by rename, create, copy and drop. The
 * low-level insert, update, select and delete helpers resolve the table name from TableInfo and
 * log through debug when the config enables it.
 */
package com.utils.dbhelper.core.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.utils.dbhelper.DBHelper;
import com.utils.dbhelper.table.Id;
import com.utils.dbhelper.table.KeyValue;
import com.utils.dbhelper.table.ManyToOne;
import com.utils.dbhelper.table.Property;
import com.utils.dbhelper.table.TableInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Crud {

    /**
     * One connection is used by every method, so the batch methods in subclasses can open an outer
     * transaction that each action's transaction nests inside.
     */
    protected SQLiteDatabase db;
    /**
     * May be null, in which case debug logging stays off.
     */
    private DBHelper.DaoConfig config;

    public Crud(SQLiteDatabase db, DBHelper.DaoConfig config) {
        this.db = db;
        this.config = config;
    }

    /**
     * @param <T> Action方法返回类型
     */
    protected interface Action<T> {
        /**
         * Runs inside the transaction opened by performActionOrThrow; throwing here leaves the
         * transaction unmarked so it rolls back.
         */
        T perform();

        /**
         * Value returned by performAction when anything throws, and the starting result before
         * perform runs.
         */
        T getDefaultResult();

        /**
         * Entity instance or a Class whose table is checked; a null entity skips the whole action
         * and the result is null.
         */
        Object getEntity();
    }

    /**
     * Same contract as Action without a result; a null entity makes the call do nothing.
     */
    protected interface SimpleAction {
        void perform();

        Object getEntity();
    }

    /**
     * Prints any exception and returns getDefaultResult instead, e.g. false for a failed Boolean
     * delete.
     */
    protected synchronized <T> T performAction(Action<T> action) {
        T result;
        try {
            result = performActionOrThrow(action);
        } catch (Exception e) {
            e.printStackTrace();
            result = action.getDefaultResult();
        }
        return result;

    }

    protected synchronized <T> T performActionOrThrow(Action<T> action) throws Exception {
        T result;
        // With no entity there is no table to check, so nothing runs and null is returned rather
        // than the default.
        if (action.getEntity() == null) {
            result = null;
        } else {
            result = action.getDefaultResult();
            try {
                // The table check runs inside the same transaction as the action, so a rebuild by
                // alterColumnForTable commits or rolls back together with the action's work.
                beginTransaction();
                checkTable(action.getEntity());
                result = action.perform();
                // Only reached when perform did not throw; without this mark endTransaction rolls
                // the work back.
                setTransactionSuccessful();
            } catch (Exception e) {
                throw e;
            } finally {
                // Runs on success and failure alike so the transaction is never left open.
                endTransaction();
            }
        }
        return result;
    }

    /**
     * Deleter and Inserter call these three steps directly to wrap a list of actions in one outer
     * transaction.
     */
    protected void endTransaction() {
        db.endTransaction();
    }

    protected void setTransactionSuccessful() throws Exception {
        db.setTransactionSuccessful();
    }

    protected void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Prints any exception and returns normally.
     */
    protected synchronized void performAction(SimpleAction action) {
        try {
            performActionOrThrow(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected synchronized void performActionOrThrow(SimpleAction action) throws Exception {
        if (action.getEntity() != null) {
            try {
                beginTransaction();
                checkTable(action.getEntity());
                action.perform();
                setTransactionSuccessful();
            } catch (Exception e) {
                throw e;
            } finally {
                endTransaction();
            }
        }
    }

    /**
     * 表情况检查，当表不存在或表需要更新时候，直接处理
     *
     * @param entity 实体或实体类
     */
    private void checkTable(Object entity) {
        // The entity may be an instance or a Class, since deleteById and deleteByWhere pass only
        // the class.
        Class<?> clazz = entity.getClass();
        if (entity instanceof Class) {
            clazz = (Class<?>) entity;
        }

        TableInfo table = TableInfo.get(clazz);
        // Checks that lock the same TableInfo object run one at a time, so a table is not created
        // or rebuilt twice at once.
        synchronized (table) {
            // A missing table is created and no column comparison follows; only an existing table
            // is checked for changes.
            if (!tableIsExist(table)) {
                // 1.表不存在
                // 获取创建表的Sql并执行
                String sql = getCreatTableSQL(clazz);
                debug(sql);
                db.execSQL(sql);
            } else if (shouldAltertable(table)) {
                // 2.表已存在，检查是否需要更新
                alterColumnForTable(table, clazz);
            }
        }
    }

    /**
     * 更新表字段
     */
    private void alterColumnForTable(TableInfo table, Class<?> clazz) {
        // 数据库操作:
        // 1.将原来的表名修改为临时的表名
        execSQL(String.format("ALTER TABLE %1$s RENAME TO %2$s ;"
                , table.getTableName()
                , table.getAlterInfo().getTableName())
        );

        // 2.创建新的表
        execSQL(getCreatTableSQL(clazz));

        // 3.获取原来的表数据导入新表
        String columns = table.getIntersectColumNamesForAlter();
        // The old table was renamed first so the CREATE TABLE IF NOT EXISTS above builds a fresh
        // table under the original name; when the column string is empty no INSERT runs and the
        // old rows go with the dropped table.
        if (!TextUtils.isEmpty(columns)) {
            execSQL(String.format("INSERT INTO %1$s (%2$s) SELECT %3$s FROM %4$s;",
                    table.getTableName()
                    , columns
                    , columns
                    , table.getAlterInfo().getTableName())
            );
        }

        // 4.删除原来的表
        execSQL(String.format("DROP TABLE %1$s", table.getAlterInfo().getTableName()));

        // Makes shouldAltertable return false on later checks so the rebuild is not repeated.
        table.setTableAltered();

    }


    /**
     * Description 获取表是否存在
     *
     * @return boolean
     */
    private boolean tableIsExist(TableInfo table) {
        // Once a table has been found, the flag lets later calls skip the sqlite_master query.
        if (table.isTableChecked()) return true;

        Cursor cursor = null;
        try {
            // sqlite_master has one row per table, so the count is above 0 only when a table of
            // that name exists.
            String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='" + table.getTableName() + "' ";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    table.setTableChecked(true);
                    return true;
                }
            }
        } catch (Exception e) {
            // A failed query is treated as a missing table, which makes checkTable run CREATE
            // TABLE IF NOT EXISTS; that statement does nothing if the table is there.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 判断表是否需要更新数据库
     */
    private synchronized boolean shouldAltertable(TableInfo table) {
        // 当表已经更新过就不需要更新了
        if (table.isTableAltered()) return false;

        Cursor cursor = null;
        try {
            // Reads at most one row; only the cursor's column names are used, and they are
            // returned even when the table is empty.
            String sql = String.format("SELECT * FROM %1$s limit 0,1", table.getTableName());
            cursor = db.rawQuery(sql, null);
            if (cursor != null && isTableColumChanged(table, cursor)) {
                // 获取需要更新表的数据字段
                table.setCurrentTableCulomnsForAlter(cursor.getColumnNames());
                return true;
            }
        } catch (Exception e) {
            // A failed query is reported as no change, so no rebuild happens.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 判断控制中实际表的列是否改变
     */
    private boolean isTableColumChanged(TableInfo table, Cursor cursor) {
        // Compared as sets, so column order in the table does not matter.
        Set<String> dbColumNames = new HashSet<>(Arrays.asList(cursor.getColumnNames()));
        Set<String> tbColumNames = table.getColumNames();

        boolean changed = !dbColumNames.equals(tbColumNames);

        if (changed) {
            String msg;
            // Only shapes the log message: if the table has more columns than the mapping the
            // extras are listed as removed, otherwise mapped columns missing from the table are
            // listed as added, e.g. table {id,name,age} against mapping {id,name} logs remove
            // cloums: [age]; equal sizes with different names take the second branch.
            if (dbColumNames.size() > tbColumNames.size()) {
                dbColumNames.removeAll(tbColumNames);
                msg = "remove cloums: " + dbColumNames;
            } else {
                tbColumNames.removeAll(dbColumNames);
                msg = "add cloums: " + tbColumNames;
            }
            Log.e("DBHelper", "table: \"" + table.getTableName() + "\" columns changed" + "\n" + msg);
            return true;
        } else {
            return false;
        }

    }

    // debug mode 时， log 出 SQL
    protected void debug(String msg) {
        // Logs only when a config exists and has debug turned on.
        if (config != null && config.isDebug()) {
            Log.d("dbHelper Debug ", ">>>>>>  " + msg);
        }
    }

    protected void debug(String curd, String table, List<KeyValue> keyValues, String whereClause, String[] whereArgs) {
        // Builds a line such as "delete from table: user where: id = ?[5]"; the message is
        // assembled every time and only the Log call is gated.
        StringBuilder sb = new StringBuilder(curd);
        sb.append(" table: ");
        sb.append(table);
        if (keyValues != null && !keyValues.isEmpty()) {
            sb.append(" value: ");
            sb.append(Arrays.toString(keyValues.toArray()));
        }
        if (!TextUtils.isEmpty(whereClause)) {
            sb.append(" where: ");
            sb.append(whereClause);
            sb.append(Arrays.toString(whereArgs));
        }
        if (config != null && config.isDebug()) {
            Log.d("dbHelper Debug ", ">>>>>>  " + sb.toString());
        }
    }

    /**
     * Logs regardless of the debug setting.
     */
    protected void logError(String sql) {
        Log.e("dbHelper error", ">>>>>>  " + sql);
    }

    /**
     * Logs first, then executes; a failing statement throws from db.execSQL.
     */
    protected synchronized void execSQL(String sql) {
        debug(sql);
        db.execSQL(sql);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    protected synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        debug(sql + " " + ((selectionArgs != null && selectionArgs.length > 0) ? Arrays.toString(selectionArgs) : ""));
        return db.rawQuery(sql, selectionArgs);
    }

    protected synchronized int update(Class<?> clazz, List<KeyValue> keyValues, String whereClause, String[] whereArgs) {
        int result = 0;
        // No values means no UPDATE at all, and 0 rows are reported.
        if (keyValues != null && !keyValues.isEmpty()) {
            String table = TableInfo.get(clazz).getTableName();
            debug("update set", table, keyValues, whereClause, whereArgs);
            result = db.update(table, getContentValues(keyValues), whereClause, whereArgs);
        }
        return result;
    }

    protected synchronized long insert(Class<?> clazz, List<KeyValue> keyValues) throws SQLException {
        long result = 0;
        // No values returns 0 without touching the database; otherwise the new row id, since
        // insertOrThrow throws on failure instead of returning -1.
        if (keyValues != null && !keyValues.isEmpty()) {
            String table = TableInfo.get(clazz).getTableName();
            debug("insert into", table, keyValues, null, null);
            result = db.insertOrThrow(table, null, getContentValues(keyValues));
        }
        return result;
    }

    protected synchronized Cursor select(Class<?> clazz, boolean distinct, String[] columns, String selection, String[] selectionArgs,
                                         String groupBy, String having, String orderBy, String limit) {
        String table = TableInfo.get(clazz).getTableName();
        // The SQL string is built only for the debug log; the query itself goes through db.query
        // with the arguments bound.
        if (config != null && config.isDebug()) {
            String sql = SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection, groupBy, having, orderBy, limit);
            if (selectionArgs != null && selectionArgs.length > 0) {
                sql += " " + Arrays.toString(selectionArgs);
            }
            debug(sql);
        }
        return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * A null where clause removes every row of the table, which deleteAll relies on.
     */
    protected synchronized int delete(Class<?> clazz, String whereClause, String[] whereArgs) {
        String table = TableInfo.get(clazz).getTableName();
        debug("delete from", table, null, whereClause, whereArgs);
        return db.delete(table, whereClause, whereArgs);
    }

    private synchronized ContentValues getContentValues(List<KeyValue> keyValues) {
        ContentValues cv = new ContentValues();
        if (keyValues != null && !keyValues.isEmpty()) {
            for (KeyValue kv : keyValues) {
                putToContentValues(cv, kv);
            }
        } else {
            // An empty list still yields an empty ContentValues, with a warning.
            Log.w(getClass().getName(), "List<KeyValue> is empty or ContentValues is empty!");
        }
        return cv;
    }

    private void putToContentValues(ContentValues cv, KeyValue kv) {
        Object value = kv.getValue();
        if (value == null) {
            cv.putNull(kv.getKey());
        } else {
            // Every non-null value is stored as its toString text, e.g. Integer 5 is put as "5".
            cv.put(kv.getKey(), value.toString());
        }
    }

    /**
     * Property 转为 KeyValue
     */
    protected KeyValue property2KeyValue(Property property, Object entity) {
        String pcolumn = property.getColumn();
        Object value = property.getValue(entity);
        KeyValue kv = null;
        // A null field value falls back to the declared default unless that is blank; with
        // neither, null is returned and the caller leaves the column out of the insert.
        if (value != null) {
            kv = new KeyValue(pcolumn, value);
        } else if ((property.getDefaultValue() != null && property.getDefaultValue().trim().length() != 0))
            kv = new KeyValue(pcolumn, property.getDefaultValue());
        return kv;
    }

    protected KeyValue manyToOne2KeyValue(ManyToOne many, Object entity) {
        String manycolumn = many.getColumn();
        Object manyobject = many.getValue(entity);
        Object manyvalue;
        KeyValue kv = null;
        if (manyobject != null) {
            // Stores the referenced object's id, found through that object's own TableInfo; a null
            // reference, column or id gives null and the column is left out.
            manyvalue = TableInfo.get(manyobject.getClass()).getId().getValue(manyobject);
            if (manycolumn != null && manyvalue != null)
                kv = new KeyValue(manycolumn, manyvalue);
        }
        return kv;
    }

    /**
     * 获取PropertySql语句,数据库会进行自动转型
     *
     * @return String
     */
    protected String getPropertyStrSql(String key, Object value) {
        StringBuffer sbSQL = new StringBuffer(key).append("=");
        // Strings and dates are wrapped in single quotes and other values written as is, e.g.
        // ("name", "Tom") gives name='Tom' and ("age", 3) gives age=3.
        if (value instanceof String || value instanceof Date || value instanceof java.sql.Date) {
            sbSQL.append("'").append(value).append("'");
        } else {
            sbSQL.append(value);
        }
        return sbSQL.toString();
    }


    public String getCreatTableSQL(Class<?> clazz) {
        // Builds, for an Integer id "id", a property "name" with default x and a many-to-one
        // "owner_id", roughly: CREATE TABLE IF NOT EXISTS t ( "id" INTEGER PRIMARY KEY
        // AUTOINCREMENT, "name" DEFAULT "x" ,"owner_id" ).
        TableInfo table = TableInfo.get(clazz);

        StringBuffer strSQL = new StringBuffer();
        strSQL.append("CREATE TABLE IF NOT EXISTS ");
        strSQL.append(table.getTableName());
        strSQL.append(" ( ");

        Id id = table.getId();
        Class<?> primaryClazz = id.getDataType();
        // int and Integer ids become auto-increment INTEGER keys; any other id type becomes a TEXT
        // key.
        if (primaryClazz == int.class || primaryClazz == Integer.class) {
            strSQL.append("\"").append(id.getColumn()).append("\"    ").append("INTEGER PRIMARY KEY AUTOINCREMENT,");
        } else {
            strSQL.append("\"").append(id.getColumn()).append("\"    ").append("TEXT PRIMARY KEY,");
        }


        Collection<Property> propertys = table.propertyMap.values();
        for (Property property : propertys) {
            // Property columns get no declared type, so SQLite gives them no type affinity and
            // keeps values as they were bound.
            strSQL.append(" \"").append(property.getColumn());
            strSQL.append("\" ");

            // 不论什么类型都允许有default值
            if (property.getDefaultValue() != null && property.getDefaultValue().length() > 0) {
                strSQL.append("DEFAULT \"").append(property.getDefaultValue());
                strSQL.append("\" ");
            }
            if (property.isUnique()) {
                strSQL.append(" UNIQUE ");
            }
            strSQL.append(",");
        }

        Collection<ManyToOne> manyToOnes = table.manyToOneMap.values();
        for (ManyToOne manyToOne : manyToOnes) {
            strSQL.append("\"").append(manyToOne.getColumn()).append("\",");
        }

        // Removes the trailing comma after the last column; the id column always adds one, so
        // there is always one to remove.
        strSQL.deleteCharAt(strSQL.length() - 1);

        strSQL.append(" )");

        return strSQL.toString();
    }


}
