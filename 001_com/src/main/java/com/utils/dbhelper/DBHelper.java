package com.utils.dbhelper;

/**
 * Entry of the helper: its DaoConfig is what Inserter, Updater and Deleter are built with.
 */
public class DBHelper {

    /**
     * Settings shared by the CRUD classes; with debug on, Crud logs the SQL it runs.
     */
    public static class DaoConfig {
        private boolean debug = false;

        public boolean isDebug() {
            return debug;
        }

        public DaoConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }
}
