package com.baidu.frontia.base.impl;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.baidu.frontia.base.stat.DBManager;

import java.io.File;

/**
 * Opens the statistics databases on the sd card, in its "frontia" folder.
 */
public class FrontiaDBContext extends ContextWrapper {

    public FrontiaDBContext(Context base) {
        super(base);
    }

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "frontia");
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * Runs while the new version's file is being created: the older version's file, which the new
     * one no longer reads, is removed.
     */
    public void upgradeDb(int oldVersion, int newVersion) {
        String name = DBManager.DATABASE_NAME;
        String oldName = name.substring(0, name.length() - 3) + "_V" + oldVersion + ".db";
        if (oldVersion != newVersion) {
            SQLiteDatabase.deleteDatabase(getDatabasePath(oldName));
        }
    }
}
