/*
 * Stores light-app statistics in a local SQLite database and reads them back. The database holds
 * one app-info table and eleven event tables, and each event table has at least one static insert
 * method and one query method. Every method that touches the database builds a fresh
 * LightAppDatabaseHelper and opens it through the overridden getWritableDatabase, which yields
 * null when FrontiaDBContext.hasSDCard() is false or opening fails. It then runs its SQL inside
 * try/catch and closes database and helper in finally via closeResources. Most inserts then call
 * triggerSend; insertAPPInfo and insertCrashInfoActionSync do not. The static fields dbNeedUpdate,
 * oldDbVersion and appContext are shared by every call and thread.
 */
package com.baidu.frontia.base.stat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.base.impl.FrontiaDBContext;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so there is no instance to manage. No connection is kept between calls:
 * each method opens the database, does one unit of work and closes it again. Callers therefore pay
 * the open and close cost on every insert, but never hold a stale handle.
 */
public class DBManager {

    /**
     * Read and cleared only by the helper's onCreate. When it is true at the moment a brand-new
     * database file is created, onCreate calls FrontiaDBContext.upgradeDb once and then resets it
     * to false. It must be set together with oldDbVersion, and before the first database call that
     * creates the new file, or it has no effect until another new file is created.
     */
    public static boolean dbNeedUpdate = false;

    /**
     * The old version handed to FrontiaDBContext.upgradeDb when onCreate sees dbNeedUpdate set.
     * Nothing in this class assigns it, so it keeps whatever value the rest of the program last
     * wrote, or 0 by default.
     */
    public static int oldDbVersion;

    /**
     * Overwritten by every LightAppDatabaseHelper constructor, so it always holds the context of
     * the most recently built helper. onCreate uses it instead of a per-helper field, which means
     * concurrent calls from different contexts share one value.
     */
    private static Context appContext;

    private static final String TAG = "DBManager";

    /**
     * Closes the database before its helper, and each one only if it is non-null. Any exception
     * from closing is printed and swallowed, so a failed close never replaces the result that the
     * calling method returns from its finally path.
     */
    private static void closeResources(SQLiteDatabase db, LightAppDatabaseHelper mDatabaseHelper) {
        // One try covers both closes, so if db.close() throws, the helper close is skipped for
        // that call.
        try {
            if (db != null) {
                db.close();
            }
            if (mDatabaseHelper != null) {
                mDatabaseHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 数据库名
    public static final String DATABASE_NAME = "lightapp.db";

    // 数据库版本
    public static final int DATABASE_VERSION = 3;

    // 表名
    public static final String APP_TABLE_NAME = "app";

    /**
     * insertApiBehavior and getInfoCounts spell this table as the literal "behavior" instead of
     * using this constant, so renaming it also means editing those SQL strings.
     */
    public static final String BEHAVIOR_TABLE_NAME = "behavior";

    /**
     * The event table names below are concatenated directly into the CREATE, select, insert and
     * delete statements. Each one must stay a plain SQL identifier and must match what onCreate
     * created in the existing file.
     */
    public static final String SLAVE_APP_ACTION = "slave_app_action";

    public static final String SUBSCRIBE_ACTION = "subscribe_action";

    public static final String MESSAGE_ACTION = "message_action";

    public static final String PLUGIN_ACTION = "plugin_action";

    public static final String TOOLBAR_ACTION = "toolbar_action";

    public static final String SETTING_ACTION = "setting_action";

    public static final String BDAPP_ACTION = "bdapp_action";

    /**
     * Written by both insertCrashInfoAction and insertCrashInfoActionSync with the same
     * five-column layout. getCrashInfo therefore reads rows from either one without telling them
     * apart.
     */
    public static final String CRASHINFO = "crash_info";

    public static final String RUNTIME_TIME = "runtime_time";

    public static final String LIGHT_TIME = "light_time";

    /**
     * Wraps SQLiteOpenHelper for this class only. It creates all twelve tables on first open,
     * ignores upgrades, and turns SD card absence or open failures into a null database instead of
     * an exception. Instances are never reused: each DBManager method builds one and closes it
     * through closeResources.
     */
    static class LightAppDatabaseHelper extends SQLiteOpenHelper {

        // 创建app表sql
        private static final String CREATE_APP_TABLE =
                "create table if not exists " + APP_TABLE_NAME + " ("
                        + "app_package_name varchar," + "app_name varchar," + "app_cfrom varchar,"
                        + "app_version varchar," + "app_frontia_varsion varchar,"
                        + "app_android_plugin_md5 varchar," + "app_key varchar,"
                        + "user_id_rsa varchar," + "user_id varchar,"
                        + "lightapp integer," + "app_runtime_version varchar)";

        // 创建behavior表sql
        private static final String CREATE_BEHAVIOR_TABLE =
                "create table if not exists " + BEHAVIOR_TABLE_NAME + " ("
                        + "app_key varchar," + "action_name varchar," + "timestamp integer,"
                        + "network_status varchar," + "request_param varchar,"
                        + "response_param varchar," + "restimestamp integer,"
                        + "err_code integer)";

        // slave behavior
        private static final String CREATE_SLAVE_APP_ACTION_TABLE =
                "create table if not exists " + SLAVE_APP_ACTION + " ("
                        + "hostappid varchar," + "appid varchar," + "app_name varchar,"
                        + "timestamp integer," + "app_duration integer,"
                        + "actiontype integer)";

        // subscribe behavior
        private static final String CREATE_SUBSCRIBE_ACTION_TABLE =
                "create table if not exists " + SUBSCRIBE_ACTION + " ("
                        + "hostappid varchar," + "appname varchar,"
                        + "appid varchar," + "timestamp integer,"
                        + "actiontype integer)";

        // message behavior
        private static final String CREATE_MESSAGE_ACTION_TABLE =
                "create table if not exists " + MESSAGE_ACTION + " ("
                        + "hostappid varchar," + "appid varchar,"
                        + "timestamp integer," + "message_id string,"
                        + "actiontype integer)";

        // plugin action
        private static final String CREATE_PLUGIN_ACTION_TABLE =
                "create table if not exists " + PLUGIN_ACTION + " ("
                        + "hostappid varchar," + "timestamp integer,"
                        + "actiontype integer," + "plugin_name varchar,"
                        + "plugin_version varchar," + "plugin_userid varchar,"
                        + "network varchar," + "request_param varchar,"
                        + "response_param varchar," + "actionname varchar,"
                        + "extend1 varchar," + "extend2 varchar,"
                        + "extend3 varchar)";

        // toolbar action
        private static final String CREATE_TOOLBAR_ACTION_TABLE =
                "create table if not exists " + TOOLBAR_ACTION + " ("
                        + "hostappid varchar," + "timestamp integer,"
                        + "actiontype integer)";

        // setting action
        private static final String CREATE_SETTING_ACTION_TABLE =
                "create table if not exists " + SETTING_ACTION + " ("
                        + "hostappid varchar," + "timestamp integer,"
                        + "actiontype integer)";

        // bdapp action
        private static final String CREATE_BDAPP_ACTION_TABLE =
                "create table if not exists " + BDAPP_ACTION + " ("
                        + "hostappid varchar," + "timestamp integer,"
                        + "actiontype integer)";

        // crash info
        private static final String CREATE_CRASH_INFO_TABLE =
                "create table if not exists " + CRASHINFO + " ("
                        + "hostappid varchar," + "timestamp integer,"
                        + "network varchar," + "error_stack varchar,"
                        + "message varchar)";

        /**
         * Column order matters because insertRuntimeTime inserts positionally with no column list:
         * hostappid, timestamp, network, time, type, interface. The column named interface is read
         * back by that exact name in getRuntimeTime.
         */
        private static final String CREATE_RUNTIME_TIME_TABLE =
                "create table if not exists " + RUNTIME_TIME + " ("
                        + "hostappid varchar," + "timestamp integer,"
                        + "network varchar," + "time integer,"
                        + "type varchar," + "interface varchar)";

        /**
         * Table order is hostappid, appid, url, and so on. insertLightTime takes url before appid
         * in its parameters, but its value array swaps them back to this order. Any new column
         * must be appended here and added to that array at the same position.
         */
        private static final String CREATE_LIGHT_TIME_TABLE =
                "create table if not exists " + LIGHT_TIME + " ("
                        + "hostappid varchar," + "appid varchar,"
                        + "url varchar," + "timestamp integer,"
                        + "network varchar," + "time_to_first_byte integer,"
                        + "time_to_page_loaded integer,"
                        + "time_to_first_screen integer)";

        /**
         * Constructor
         */
        public LightAppDatabaseHelper(Context context) {
            // The file name comes from DATABASE_NAME and DATABASE_VERSION, not from the name
            // alone. "lightapp.db" minus its last three characters is "lightapp", and adding "_V"
            // + 3 + ".db" gives "lightapp_V3.db". FrontiaDBContext wraps the context handed to
            // SQLiteOpenHelper, so file placement follows that wrapper.
            super(new FrontiaDBContext(context), DATABASE_NAME.subSequence(0,
                    DATABASE_NAME.length() - 3)
                    + "_V" + DATABASE_VERSION + ".db", null, DATABASE_VERSION);
            // Stored in the shared static field rather than on the helper, so onCreate can reach a
            // Context when it calls FrontiaDBContext.upgradeDb.
            appContext = context;
        }

        /**
         * SQLiteOpenHelper calls this only when the opened file has version 0, which means a new
         * file. Every statement uses "if not exists", so running it against a file that already
         * has some tables only adds the missing ones. The order of the CREATE calls does not
         * matter because no table refers to another.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            if (db != null) {
                db.execSQL(CREATE_BEHAVIOR_TABLE);
                db.execSQL(CREATE_APP_TABLE);
                db.execSQL(CREATE_SLAVE_APP_ACTION_TABLE);
                db.execSQL(CREATE_SUBSCRIBE_ACTION_TABLE);
                db.execSQL(CREATE_PLUGIN_ACTION_TABLE);
                db.execSQL(CREATE_TOOLBAR_ACTION_TABLE);
                db.execSQL(CREATE_SETTING_ACTION_TABLE);
                db.execSQL(CREATE_BDAPP_ACTION_TABLE);
                db.execSQL(CREATE_CRASH_INFO_TABLE);
                db.execSQL(CREATE_MESSAGE_ACTION_TABLE);
                db.execSQL(CREATE_RUNTIME_TIME_TABLE);
                db.execSQL(CREATE_LIGHT_TIME_TABLE);
            }
            // This runs after the tables exist, so upgradeDb sees a fully created schema in the
            // new file.
            if (dbNeedUpdate) {
                FrontiaDBContext dbContext = new FrontiaDBContext(appContext);
                // This dereferences db even though the block above checks it for null, so the flag
                // must only be set when a real database is being created. appContext is the context
                // the helper was last built with. db.getVersion() is still 0 here, so the new
                // version is DATABASE_VERSION.
                dbContext.upgradeDb(oldDbVersion, DATABASE_VERSION);
                // Cleared here so that only the first new file created after the flag was set
                // triggers the upgrade call. If upgradeDb throws, this line is skipped and the
                // flag stays set.
                dbNeedUpdate = false;
            }
        }

        /**
         * Left empty because a version bump changes the file name through the constructor. Raising
         * DATABASE_VERSION to 4 opens lightapp_V4.db, a new file that goes through onCreate rather
         * than here. Data in the older file is not read by this class.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Returns null instead of throwing when hasSDCard() is false or the framework open fails.
         * Every DBManager method checks for null and skips its work, so inserts are silently
         * dropped and queries return empty results in that state. Synchronization is per helper
         * instance, and each call builds its own helper, so this lock does not order separate
         * DBManager calls.
         */
        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            if (isSdCardAvailable()) {
                try {
                    return super.getWritableDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Same null-on-failure contract as getWritableDatabase. Every query in DBManager opens the
         * database through getWritableDatabase, not this method.
         */
        @Override
        public synchronized SQLiteDatabase getReadableDatabase() {
            if (isSdCardAvailable()) {
                try {
                    return super.getReadableDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Returns a boxed Boolean that is unboxed in the if checks of both open methods.
         */
        private Boolean isSdCardAvailable() {
            return FrontiaDBContext.hasSDCard();
        }

    }

    /**
     * 添加插入数据记录
     * 
     * @param context
     */
    public static long insertApiBehavior(Context context, ApiBehavior apiBehavior) {
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        // May be null, in which case nothing is written and no send is triggered.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                // A positional insert with no column list, so the array must follow the CREATE
                // order: app_key, action_name, timestamp, network_status, request_param,
                // response_param, restimestamp, err_code. Adding a column to the table without
                // extending this array makes the insert fail with a column-count error, which the
                // catch blocks then log.
                db.execSQL(
                        "insert into behavior values(?,?,?,?,?,?,?,?)",
                        new Object[] {
                                apiBehavior.ak, apiBehavior.actionName, apiBehavior.timeStamp,
                                apiBehavior.networkStatus, apiBehavior.requestParam,
                                apiBehavior.responseParam, apiBehavior.resTimestamp,
                                apiBehavior.errorCode
                        });
                // Reached only if execSQL did not throw, so a send is requested only after a row
                // was actually stored. The database is still open at this point, because the close
                // happens in finally after this call.
                triggerSend(context);
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        // Always 0, whether the insert succeeded, failed or was skipped. The return value cannot
        // signal success.
        return 0;
    }

    /**
     * 添加APP记录
     * 
     * @param context
     */
    public static long insertAPPInfo(Context context, AppInfo appInfo) {
        // DbHelper里面有sd卡读取逻辑
        if (appInfo == null || TextUtils.isEmpty(appInfo.getAk())) {
            // A null AppInfo or an empty ak stops before any database work, so no helper is built
            // and no file is created.
            return 0;
        }
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                // 一个AK只关心一条记录，首先查询该AK是否已经插入到数据库
                Cursor cursor =
                        db.rawQuery("select * from app where "
                                + "app_key = ?", new String[] {
                            appInfo.getAk()
                        });
                // 该记录还没有插入的话
                if (cursor.getCount() == 0) {
                    // At most one row per ak is kept, and it is written only the first time that
                    // ak is seen. Later calls with the same ak never change package name, version,
                    // user ids or other fields, apart from the lightapp merge below. The array
                    // order matches the app table columns one for one.
                    db.execSQL(
                            "insert into app values(?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[] {
                                    appInfo.getPackageName(),
                                    appInfo.getAppName(),
                                    appInfo.getcFrom(),
                                    appInfo.getVersionName(),
                                    appInfo.getFrontiaVersion(),
                                    appInfo.getApp_android_plugin_md5(),
                                    appInfo.getAk(),
                                    appInfo.getRsaUserId(),
                                    appInfo.getUserId(),
                                    appInfo.getLightapp(),
                                    appInfo.getRuntimeVersion()
                            });
                }
                // 该记录已经存在，并且lightapp字段与前后关联
                else if (cursor.getCount() == 1) {
                    // With exactly one stored row, only lightapp is compared. Stored 0 with
                    // incoming 1, or stored 1 with incoming 0, both become 2. Equal values, or a
                    // stored 2, leave the row unchanged. More than one row for the ak matches
                    // neither branch, so nothing happens. Example: stored 0, incoming 1 gives 2; a
                    // later incoming 0 against stored 2 changes nothing.
                    cursor.moveToFirst();
                    // lightapp之间的对比
                    if ((cursor.getInt(cursor.getColumnIndex("lightapp")) == 0
                            && appInfo.getLightapp() == 1)
                            || (cursor.getInt(cursor.getColumnIndex("lightapp")) == 1
                                    && appInfo.getLightapp() == 0)) {
                        // A value of 2 marks an ak seen both as a light app (1) and not (0); it is
                        // written only when the stored and new values differ.
                        appInfo.setLightapp(2);
                        // The caller's AppInfo was already set to 2 on the line above, so the
                        // caller sees the merged value even if this update fails.
                        db.execSQL("update app set lightapp = ? where "
                                + "app_key = ?", new Object[] {
                                2, appInfo.getAk()
                        });
                    }
                }
                // Closed only on the normal path; the database and helper are still closed in
                // finally either way.
                cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, "insert app info sqlite exception: " + e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, "insert app info exception: " + e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return 0;
    }

    /**
     * 查询数据表中记录条数
     */
    public static int getInfoCounts(Context context) {
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        // Only counts rows, yet it opens the database writable like every other query here, so the
        // file and tables are created on first use.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int totalcount = 0;
        if (db != null) {
            try {
                // 查询behavior表
                Cursor behaviors = db.rawQuery("select * from behavior", null);

                // Each select loads the whole table into a cursor just to call getCount.
                Cursor actions = db.rawQuery("select * from " + BDAPP_ACTION, null);

                Cursor infos = db.rawQuery("select * from " + CRASHINFO, null);

                Cursor pluginactions = db.rawQuery("select * from " + PLUGIN_ACTION, null);

                Cursor settings = db.rawQuery("select * from " + SETTING_ACTION, null);

                Cursor slaves = db.rawQuery("select * from " + SLAVE_APP_ACTION, null);

                Cursor subscribes = db.rawQuery("select * from " + SUBSCRIBE_ACTION, null);

                Cursor toolbars = db.rawQuery("select * from " + TOOLBAR_ACTION, null);

                Cursor messages = db.rawQuery("select * from " + MESSAGE_ACTION, null);

                Cursor runtimetimes = db.rawQuery("select * from " + RUNTIME_TIME, null);

                Cursor lighttimes = db.rawQuery("select * from " + LIGHT_TIME, null);

                // Sums rows across the eleven event tables and leaves out the app table, matching
                // the set of tables that clearBehaviorInfo empties. The assignment happens only
                // after all eleven queries succeed, so a failure in any of them leaves the result
                // at 0 rather than a partial sum.
                totalcount = behaviors.getCount() + actions.getCount() + infos.getCount()
                        + pluginactions.getCount() + settings.getCount() + slaves.getCount()
                        + subscribes.getCount() + toolbars.getCount() + messages.getCount()
                        + runtimetimes.getCount() + lighttimes.getCount();
                // Cursors are closed in the same order they were opened, only when every count
                // succeeded.
                behaviors.close();
                actions.close();
                infos.close();
                pluginactions.close();
                settings.close();
                slaves.close();
                subscribes.close();
                toolbars.close();
                messages.close();
                runtimetimes.close();
                lighttimes.close();
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        // 0 means the tables are empty, the SD card check failed, the open failed, or a query
        // threw. The caller cannot tell these cases apart.
        return totalcount;
    }

    /**
     * 清空所有统计表中记录
     */
    public static void clearBehaviorInfo(Context context) {
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                // Deleting with a null where clause removes every row. The app table is
                // deliberately kept, so app records survive a clear. The tables are emptied one by
                // one with no transaction: if one delete throws, the tables before it are already
                // empty and the ones after it keep their rows.
                db.delete(BEHAVIOR_TABLE_NAME, null, null);
                db.delete(SLAVE_APP_ACTION, null, null);
                db.delete(SUBSCRIBE_ACTION, null, null);
                db.delete(PLUGIN_ACTION, null, null);
                db.delete(TOOLBAR_ACTION, null, null);
                db.delete(SETTING_ACTION, null, null);
                db.delete(BDAPP_ACTION, null, null);
                db.delete(CRASHINFO, null, null);
                db.delete(MESSAGE_ACTION, null, null);
                db.delete(RUNTIME_TIME, null, null);
                db.delete(LIGHT_TIME, null, null);
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
    }

    /**
     * Returns every app row as a new AppInfo. The result is an empty, non-null list when there are
     * no rows, no SD card, or the open fails.
     */
    public static List<AppInfo> getAppInfo(Context context) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                // 查询app表
                Cursor cursor = db.rawQuery("select * from " + APP_TABLE_NAME, null);
                // If a read throws partway through, the rows added so far stay in the list and are
                // returned, since the list is returned after the catch.
                while (cursor.moveToNext()) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAk(cursor.getString(cursor.getColumnIndex("app_key")));
                    appInfo.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
                    appInfo.setcFrom(cursor.getString(cursor.getColumnIndex("app_cfrom")));
                    // The column name is spelled exactly as in CREATE_APP_TABLE; getColumnIndex
                    // must match that spelling or it returns -1 and the read fails.
                    appInfo.setFrontiaVersion(cursor.getString(cursor
                            .getColumnIndex("app_frontia_varsion")));
                    appInfo.setPackageName(cursor.getString(cursor
                            .getColumnIndex("app_package_name")));
                    appInfo.setRsaUserId(cursor.getString(cursor.getColumnIndex("user_id_rsa")));
                    appInfo.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                    appInfo.setVersionName(cursor.getString(cursor.getColumnIndex("app_version")));
                    // Carries 0, 1, or the merged value 2 written by insertAPPInfo.
                    appInfo.setLightapp(cursor.getInt(cursor.getColumnIndex("lightapp")));
                    appInfo.setRuntimeVersion(cursor.getString(cursor
                            .getColumnIndex("app_runtime_version")));
                    appInfo.setApp_android_plugin_md5(cursor.getString(cursor
                            .getColumnIndex("app_android_plugin_md5")));
                    list.add(appInfo);
                }
                cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        // Always non-null; it may be empty or hold only the rows read before an error.
        return list;
    }

    /**
     * 获得某个ak下的behavior数据
     * 
     * @param context
     */
    public static List<ApiBehavior> getApiBehaviorInfoByAk(Context context, String ak) {
        // Returns behavior rows whose app_key equals ak, each as a new ApiBehavior. The list is
        // empty when nothing matches or the database can't be opened.
        List<ApiBehavior> list = new ArrayList<ApiBehavior>();
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                // 查询behavior表
                Cursor cursor =
                        db.rawQuery("select * from " + BEHAVIOR_TABLE_NAME + " where app_key = ?",
                                new String[] {
                                    ak
                                });
                // Rows come back in whatever order SQLite returns them, since the query has no
                // order by.
                while (cursor.moveToNext()) {
                    ApiBehavior behavior = new ApiBehavior();
                    behavior.actionName = cursor.getString(cursor.getColumnIndex("action_name"));
                    behavior.ak = cursor.getString(cursor.getColumnIndex("app_key"));
                    behavior.errorCode = cursor.getInt(cursor.getColumnIndex("err_code"));
                    behavior.networkStatus =
                            cursor.getString(cursor.getColumnIndex("network_status"));
                    behavior.requestParam = cursor.getString(cursor.getColumnIndex("request_param"));
                    behavior.responseParam =
                            cursor.getString(cursor.getColumnIndex("response_param"));
                    // Both timestamps were stored from the object's fields in insertApiBehavior
                    // and are read back as long.
                    behavior.timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    behavior.resTimestamp = cursor.getLong(cursor.getColumnIndex("restimestamp"));
                    list.add(behavior);
                }
                cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return list;
    }

    /**
     * Called after each successful event insert and after no other operation in this class.
     * Whatever StatisticsInfoManager.sendStatisticData does, it runs on the caller's thread while
     * the database from the calling insert is still open.
     */
    public static void triggerSend(Context context) {
        StatisticsInfoManager.instance(context).sendStatisticData();
    }

    /**
     * Records one slave-app event under hostappid. The parameter order here matches the table
     * columns exactly, so the value array is the parameters in order.
     */
    public static long insertSlaveAction(Context context, String hostappid, String appid,
            String appname, long timestamp, long appDuration, int actionType) {
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                // Six placeholders for the six columns of SLAVE_APP_ACTION; a send is requested
                // only if this succeeds.
                db.execSQL("insert into " + SLAVE_APP_ACTION + " values(?,?,?,?,?,?)",
                        new Object[] {
                                hostappid, appid, appname, timestamp, appDuration, actionType
                        });
                triggerSend(context);
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return 0;
    }

    /**
     * Returns one SlaveAppAction per stored row for hostappid, or an empty list. hostappid itself
     * is the filter and is not copied onto the returned objects.
     */
    public static List<LightAction.SlaveAppAction> getSlaveAction(Context context,
            String hostappid) {
        List<LightAction.SlaveAppAction> list = new ArrayList<LightAction.SlaveAppAction>();
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                Cursor cursor =
                        db.rawQuery("select * from " + SLAVE_APP_ACTION + " where hostappid=?",
                                new String[] {
                                    hostappid
                                });
                // The app name is read from the app_name column, as defined by this table. The
                // subscribe table names the same field appname.
                while (cursor.moveToNext()) {
                    LightAction.SlaveAppAction action = new LightAction.SlaveAppAction();
                    action.setAppid(cursor.getString(cursor.getColumnIndex("appid")));
                    action.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
                    action.setAppDuration(cursor.getLong(cursor.getColumnIndex("app_duration")));
                    action.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    action.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
                    list.add(action);
                }
                cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return list;
    }

    /**
     * Records one subscribe event. appname comes before appid in both the parameters and the
     * table, so the array is in the same order as the parameters.
     */
    public static long insertSubscribeAction(Context context, String hostappid, String appname,
            String appid, long timestamp, int actionType) {
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                // Five placeholders for the five columns of SUBSCRIBE_ACTION.
                db.execSQL("insert into " + SUBSCRIBE_ACTION + " values(?,?,?,?,?)",
                        new Object[] {
                                hostappid, appname, appid, timestamp, actionType
                        });
                triggerSend(context);
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return 0;
    }

    /**
     * Returns one SubscribeAction per row for hostappid, or an empty list on no rows or failure.
     */
    public static List<LightAction.SubscribeAction> getSubscribeAction(Context context,
            String hostappid) {
        List<LightAction.SubscribeAction> list = new ArrayList<LightAction.SubscribeAction>();
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                Cursor cursor =
                        db.rawQuery("select * from " + SUBSCRIBE_ACTION + " where hostappid=?",
                                new String[] {
                                    hostappid
                                });
                while (cursor.moveToNext()) {
                    LightAction.SubscribeAction action = new LightAction.SubscribeAction();
                    action.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
                    action.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    action.setAppid(cursor.getString(cursor.getColumnIndex("appid")));
                    // This table uses appname with no underscore, unlike app_name in the slave
                    // table; each reader must use its own table's spelling.
                    action.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
                    list.add(action);
                }
                cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return list;
    }

    /**
     * Records one message event. messageid is bound into message_id, a column declared with type
     * string, which SQLite accepts as a declared type.
     */
    public static long insertMessageAction(Context context, String hostappid, String appid,
            long timestamp, String messageid, int actionType) {
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                // The array order hostappid, appid, timestamp, messageid, actionType matches the
                // table column order.
                db.execSQL("insert into " + MESSAGE_ACTION + " values(?,?,?,?,?)",
                        new Object[] {
                                hostappid, appid, timestamp, messageid, actionType
                        });
                triggerSend(context);
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return 0;
    }

    /**
     * Returns one MessageAction per row for hostappid, filling action type, appid, message id and
     * timestamp.
     */
    public static List<LightAction.MessageAction> getMessageAction(Context context,
            String hostappid) {
        List<LightAction.MessageAction> list = new ArrayList<LightAction.MessageAction>();
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                Cursor cursor =
                        db.rawQuery("select * from " + MESSAGE_ACTION + " where hostappid=?",
                                new String[] {
                                    hostappid
                                });
                while (cursor.moveToNext()) {
                    LightAction.MessageAction action = new LightAction.MessageAction();
                    action.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
                    action.setAppid(cursor.getString(cursor.getColumnIndex("appid")));
                    // message_id is read as a string, matching how insertMessageAction binds it.
                    action.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
                    action.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    list.add(action);
                }
                cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return list;
    }

    // CallPluginAction
    public static long insertPluginAction(Context context, String appid, long timestamp,
            int actionType, String plugin_name, String plugin_version, String plugin_userid) {
        // The network type is computed before the database is opened, so it is evaluated even when
        // the insert is later skipped because the database is null.
        String network = StatUtils.getNetType(context);

        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                // All thirteen columns are bound. appid fills the hostappid column, and the six
                // trailing text columns (request_param, response_param, actionname, extend1 to
                // extend3) are stored as empty strings rather than null.
                db.execSQL(
                        "insert into " + PLUGIN_ACTION + " values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[] {
                                appid, timestamp, actionType, plugin_name, plugin_version,
                                plugin_userid, network, "", "", "", "", "", ""
                        });
                triggerSend(context);
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return 0;
    }

    // CallPluginAction onSuccess
    public static long insertPluginActionInSuccess(Context context, String appid,
            String plugin_name, String plugin_version, String actionName, String extend1,
            String extend2, String extend3, long timestamp, String plugin_userid) {
        // Overload with ten parameters that stores extension fields. It is told apart from the
        // nine-parameter overload by arity only, so callers must pass every argument in the
        // declared order. The action type is fixed to LightEnum.ActionType.OPEN, so no actionType
        // is accepted.
        String network = StatUtils.getNetType(context);

        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                // request_param and response_param stay empty here, while actionname and extend1
                // to extend3 carry the caller's values.
                db.execSQL(
                        "insert into " + PLUGIN_ACTION + " values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[] {
                                appid, timestamp, LightEnum.ActionType.OPEN, plugin_name,
                                plugin_version, plugin_userid, network, "", "", actionName, extend1,
                                extend2, extend3
                        });
                triggerSend(context);
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return 0;
    }

    // CallPluginAction with request and response parameters
    public static long insertPluginActionInSuccess(Context context, String appid,
            String plugin_name, String plugin_version, String actionName, String requestParam,
            String responseParam, long timestamp, String plugin_userid) {
        // Overload with nine parameters that stores request and response data. The action type is
        // again fixed to LightEnum.ActionType.OPEN.
        String network = StatUtils.getNetType(context);

        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                // This is the reverse of the ten-parameter overload: request_param and
                // response_param hold the caller's values, and extend1 to extend3 are empty
                // strings.
                db.execSQL(
                        "insert into " + PLUGIN_ACTION + " values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[] {
                                appid, timestamp, LightEnum.ActionType.OPEN, plugin_name,
                                plugin_version, plugin_userid, network, requestParam, responseParam,
                                actionName, "", "", ""
                        });
                triggerSend(context);
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return 0;
    }

    /**
     * Returns every plugin row for hostappid, whichever of the three insert methods wrote it.
     * Columns an insert left as empty strings come back as empty strings, not null.
     */
    public static List<LightAction.PluginAction> getPluginAction(Context context, String hostappid) {
        List<LightAction.PluginAction> list = new ArrayList<LightAction.PluginAction>();
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                Cursor cursor =
                        db.rawQuery("select * from " + PLUGIN_ACTION + " where hostappid=?",
                                new String[] {
                                    hostappid
                                });
                // All thirteen columns are read back except hostappid, the filter value.
                while (cursor.moveToNext()) {
                    LightAction.PluginAction action = new LightAction.PluginAction();
                    action.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
                    action.setPluginName(cursor.getString(cursor.getColumnIndex("plugin_name")));
                    action.setPluginUserId(cursor.getString(cursor.getColumnIndex("plugin_userid")));
                    action.setPluginVersion(cursor.getString(cursor
                            .getColumnIndex("plugin_version")));
                    action.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    action.setActionName(cursor.getString(cursor.getColumnIndex("actionname")));
                    action.setRequestParam(cursor.getString(cursor.getColumnIndex("request_param")));
                    action.setResponseParam(cursor.getString(cursor
                            .getColumnIndex("response_param")));
                    action.setExtend1(cursor.getString(cursor.getColumnIndex("extend1")));
                    action.setExtend2(cursor.getString(cursor.getColumnIndex("extend2")));
                    action.setExtend3(cursor.getString(cursor.getColumnIndex("extend3")));
                    action.setNetwork(cursor.getString(cursor.getColumnIndex("network")));
                    list.add(action);
                }
                cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return list;
    }

    /**
     * Records one toolbar event; the table has only hostappid, timestamp and actiontype.
     */
    public static long insertToolbarAction(Context context, String hostappid, long timestamp,
            int actionType) {
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                db.execSQL("insert into " + TOOLBAR_ACTION + " values(?,?,?)", new Object[] {
                        hostappid, timestamp, actionType
                });
                triggerSend(context);
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return 0;
    }

    /**
     * Returns one ToolBarAction per row for hostappid, with only action type and timestamp filled.
     */
    public static List<LightAction.ToolBarAction> getToolbarAction(Context context,
            String hostappid) {
        List<LightAction.ToolBarAction> list = new ArrayList<LightAction.ToolBarAction>();
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                Cursor cursor =
                        db.rawQuery("select * from " + TOOLBAR_ACTION + " where hostappid=?",
                                new String[] {
                                    hostappid
                                });
                while (cursor.moveToNext()) {
                    LightAction.ToolBarAction action = new LightAction.ToolBarAction();
                    action.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
                    action.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    list.add(action);
                }
                cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return list;
    }

    /**
     * Records one setting event in a three-column table with the same layout as the toolbar and
     * bdapp tables.
     */
    public static long insertSettingAction(Context context, String hostappid, long timestamp,
            int actionType) {
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                db.execSQL("insert into " + SETTING_ACTION + " values(?,?,?)", new Object[] {
                        hostappid, timestamp, actionType
                });
                triggerSend(context);
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return 0;
    }

    /**
     * Returns one SettingAction per row for hostappid, or an empty list.
     */
    public static List<LightAction.SettingAction> getSettingAction(Context context,
            String hostappid) {
        List<LightAction.SettingAction> list = new ArrayList<LightAction.SettingAction>();
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                Cursor cursor =
                        db.rawQuery("select * from " + SETTING_ACTION + " where hostappid=?",
                                new String[] {
                                    hostappid
                                });
                while (cursor.moveToNext()) {
                    LightAction.SettingAction action = new LightAction.SettingAction();
                    action.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
                    action.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    list.add(action);
                }
                cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return list;
    }

    /**
     * Records one bdapp event in the three-column BDAPP_ACTION table.
     */
    public static long insertBDAPPAction(Context context, String hostappid, long timestamp,
            int actionType) {
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                db.execSQL("insert into " + BDAPP_ACTION + " values(?,?,?)", new Object[] {
                        hostappid, timestamp, actionType
                });
                triggerSend(context);
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return 0;
    }

    /**
     * Returns one BDAppAction per row for hostappid, with only action type and timestamp filled.
     */
    public static List<LightAction.BDAppAction> getBDAppAction(Context context, String hostappid) {
        List<LightAction.BDAppAction> list = new ArrayList<LightAction.BDAppAction>();
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                Cursor cursor =
                        db.rawQuery("select * from " + BDAPP_ACTION + " where hostappid=?",
                                new String[] {
                                    hostappid
                                });
                while (cursor.moveToNext()) {
                    LightAction.BDAppAction action = new LightAction.BDAppAction();
                    action.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
                    action.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    list.add(action);
                }
                cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return list;
    }

    /**
     * Unlike the plugin inserts, the network value is passed in by the caller rather than looked
     * up with StatUtils.getNetType.
     */
    public static long insertCrashInfoAction(Context context, String hostappid, long timestamp,
            String network,
            String error_stack, String message) {
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                // The array order matches CRASHINFO: hostappid, timestamp, network, error_stack,
                // message.
                db.execSQL("insert into " + CRASHINFO + " values(?,?,?,?,?)", new Object[] {
                        hostappid, timestamp, network, error_stack, message
                });
                triggerSend(context);
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return 0;
    }

    // 只写入数据库，不触发发送
    public static long insertCrashInfoActionSync(Context context, String hostappid, long timestamp,
            String network,
            String error_stack, String message) {
        // Writes the same row as insertCrashInfoAction. On failure it logs and returns 0 in the
        // same way.
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                db.execSQL("insert into " + CRASHINFO + " values(?,?,?,?,?)", new Object[] {
                        hostappid, timestamp, network, error_stack, message
                });
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return 0;
    }

    /**
     * Parameters take url before appid, while the table stores appid before url. Callers must
     * follow this method's parameter order, not the column order.
     */
    public static long insertLightTime(Context context, String hostappid, String url, String appid,
            long timestamp, String network, long time_to_first_byte, long time_to_page_loaded,
            long time_to_first_screen) {
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                // The array puts appid second and url third to match LIGHT_TIME; the three long
                // durations follow in table order.
                db.execSQL(
                        "insert into " + LIGHT_TIME + " values(?,?,?,?,?,?,?,?)",
                        new Object[] {
                                hostappid, appid, url, timestamp, network, time_to_first_byte,
                                time_to_page_loaded, time_to_first_screen
                        });
                triggerSend(context);
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return 0;
    }

    /**
     * Returns one LightTime per row for hostappid, or an empty list.
     */
    public static List<LightAction.LightTime> getLightTime(Context context, String hostappid) {
        List<LightAction.LightTime> list = new ArrayList<LightAction.LightTime>();
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                Cursor cursor =
                        db.rawQuery("select * from " + LIGHT_TIME + " where hostappid=?",
                                new String[] {
                                    hostappid
                                });
                while (cursor.moveToNext()) {
                    LightAction.LightTime action = new LightAction.LightTime();
                    action.setNetwork(cursor.getString(cursor.getColumnIndex("network")));
                    action.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    // Each duration column is read by its own name, and the names differ only in
                    // suffix, so a mismatch here silently puts a value on the wrong setter.
                    action.setFirstByteTime(cursor.getInt(cursor.getColumnIndex("time_to_first_byte")));
                    action.setFirstScreenTime(cursor.getInt(cursor.getColumnIndex("time_to_first_screen")));
                    action.setPageLoadedTime(cursor.getInt(cursor.getColumnIndex("time_to_page_loaded")));
                    action.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    action.setAppid(cursor.getString(cursor.getColumnIndex("appid")));
                    list.add(action);
                }
                cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return list;
    }

    /**
     * Records one runtime timing sample. intf is stored in the column named interface.
     */
    public static long insertRuntimeTime(Context context, String hostappid, long timestamp,
            String network, long time, String type, String intf) {
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                // The array order hostappid, timestamp, network, time, type, intf matches the six
                // table columns.
                db.execSQL("insert into " + RUNTIME_TIME + " values(?,?,?,?,?,?)", new Object[] {
                        hostappid, timestamp, network, time, type, intf
                });
                triggerSend(context);
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return 0;
    }

    /**
     * Returns one RuntimeTime per row for hostappid, or an empty list.
     */
    public static List<LightAction.RuntimeTime> getRuntimeTime(Context context, String hostappid) {
        List<LightAction.RuntimeTime> list = new ArrayList<LightAction.RuntimeTime>();
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                Cursor cursor =
                        db.rawQuery("select * from " + RUNTIME_TIME + " where hostappid=?",
                                new String[] {
                                    hostappid
                                });
                while (cursor.moveToNext()) {
                    LightAction.RuntimeTime action = new LightAction.RuntimeTime();
                    action.setType(cursor.getString(cursor.getColumnIndex("type")));
                    action.setNetwork(cursor.getString(cursor.getColumnIndex("network")));
                    action.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    action.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    // Reads the column named interface, which holds the intf argument passed to
                    // insertRuntimeTime.
                    action.setInterfaceName(cursor.getString(cursor.getColumnIndex("interface")));
                    list.add(action);
                }
                cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return list;
    }

    /**
     * Returns rows from both crash insert methods for hostappid, or an empty list on no rows or
     * failure.
     */
    public static List<LightAction.CrashInfo> getCrashInfo(Context context, String hostappid) {
        List<LightAction.CrashInfo> list = new ArrayList<LightAction.CrashInfo>();
        // DbHelper里面有sd卡读取逻辑
        LightAppDatabaseHelper mDatabaseHelper = new LightAppDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db != null) {
            try {
                Cursor cursor =
                        db.rawQuery("select * from " + CRASHINFO + " where hostappid=?",
                                new String[] {
                                    hostappid
                                });
                while (cursor.moveToNext()) {
                    LightAction.CrashInfo action = new LightAction.CrashInfo();
                    // error_stack and message are read back as the strings that the insert methods
                    // bound.
                    action.setErrorStack(cursor.getString(cursor.getColumnIndex("error_stack")));
                    action.setNetwork(cursor.getString(cursor.getColumnIndex("network")));
                    action.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    action.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    list.add(action);
                }
                cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                closeResources(db, mDatabaseHelper);
            }
        }
        return list;
    }
}
