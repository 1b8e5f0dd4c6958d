package com.baidu.frontia.base.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.baidu.frontia.FrontiaTestBase;
import com.baidu.frontia.base.impl.FrontiaDBContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest extends FrontiaTestBase {

    private static final long TS = 1700000000123L;

    private static AppInfo appInfo(String ak, int lightapp) {
        AppInfo info = new AppInfo();
        info.setAk(ak);
        info.setAppName("name-" + ak);
        info.setPackageName("pkg." + ak);
        info.setLightapp(lightapp);
        return info;
    }

    private static ApiBehavior behavior(String ak, String action) {
        ApiBehavior behavior = new ApiBehavior();
        behavior.ak = ak;
        behavior.actionName = action;
        behavior.timeStamp = TS;
        behavior.networkStatus = "wifi";
        behavior.requestParam = "req";
        behavior.responseParam = "res";
        behavior.resTimestamp = TS + 1;
        behavior.errorCode = 5;
        return behavior;
    }

    @Test
    public void everyInsertIsReadBackCountedAndCleared() {
        DBManager.insertApiBehavior(app, behavior("h", "act"));
        DBManager.insertSlaveAction(app, "h", "a1", "slave", TS, 42, 3);
        DBManager.insertSubscribeAction(app, "h", "sub", "a2", TS, 4);
        DBManager.insertMessageAction(app, "h", "a3", TS, "m1", 5);
        DBManager.insertPluginAction(app, "h", TS, 6, "plug", "1.0", "u1");
        DBManager.insertPluginActionInSuccess(app, "h", "plug", "1.1", "run", "e1", "e2", "e3", TS, "u2");
        DBManager.insertPluginActionInSuccess(app, "h", "plug", "1.2", "call", "rq", "rs", TS, "u3");
        DBManager.insertToolbarAction(app, "h", TS, 7);
        DBManager.insertSettingAction(app, "h", TS, 8);
        DBManager.insertBDAPPAction(app, "h", TS, 9);
        DBManager.insertCrashInfoAction(app, "h", TS, "wifi", "stack", "boom");
        DBManager.insertCrashInfoActionSync(app, "h", TS, "wifi", "stack2", "boom2");
        DBManager.insertLightTime(app, "h", "http://page", "a4", TS, "wifi", 10, 20, 30);
        DBManager.insertRuntimeTime(app, "h", TS, "wifi", 11, "t", "intf");
        DBManager.insertAPPInfo(app, appInfo("h", 0));

        ApiBehavior b = DBManager.getApiBehaviorInfoByAk(app, "h").get(0);
        assertEquals("act wifi req res 5 " + TS + " " + (TS + 1),
                b.actionName + " " + b.networkStatus + " " + b.requestParam + " " + b.responseParam + " " + b.errorCode + " " + b.timeStamp + " " + b.resTimestamp);
        LightAction.SlaveAppAction slave = DBManager.getSlaveAction(app, "h").get(0);
        assertEquals("a1 slave 42 3 " + TS, slave.getAppid() + " " + slave.getAppName() + " " + slave.getAppDuration() + " " + slave.getActionType() + " " + slave.getTimestamp());
        LightAction.SubscribeAction subscribe = DBManager.getSubscribeAction(app, "h").get(0);
        assertEquals("a2 sub 4 " + TS, subscribe.getAppid() + " " + subscribe.getAppName() + " " + subscribe.getActionType() + " " + subscribe.getTimestamp());
        LightAction.MessageAction message = DBManager.getMessageAction(app, "h").get(0);
        assertEquals("a3 m1 5 " + TS, message.getAppid() + " " + message.getMessageId() + " " + message.getActionType() + " " + message.getTimestamp());
        StringBuilder plugins = new StringBuilder();
        for (LightAction.PluginAction p : DBManager.getPluginAction(app, "h")) {
            plugins.append(p.getActionType()).append(' ').append(p.getPluginName()).append(' ').append(p.getPluginVersion()).append(' ')
                    .append(p.getPluginUserId()).append(' ').append(p.getActionName()).append(' ').append(p.getRequestParam()).append(' ')
                    .append(p.getResponseParam()).append(' ').append(p.getExtend1()).append(p.getExtend2()).append(p.getExtend3())
                    .append(' ').append(p.getTimestamp()).append(' ').append(p.getNetwork() != null).append(';');
        }
        assertEquals("6 plug 1.0 u1     " + TS + " true;"
                + LightEnum.ActionType.OPEN + " plug 1.1 u2 run   e1e2e3 " + TS + " true;"
                + LightEnum.ActionType.OPEN + " plug 1.2 u3 call rq rs  " + TS + " true;", plugins.toString());
        assertEquals(7, DBManager.getToolbarAction(app, "h").get(0).getActionType());
        assertEquals(8, DBManager.getSettingAction(app, "h").get(0).getActionType());
        assertEquals(TS, DBManager.getBDAppAction(app, "h").get(0).getTimestamp());
        assertEquals(2, DBManager.getCrashInfo(app, "h").size());
        LightAction.CrashInfo crash = DBManager.getCrashInfo(app, "h").get(0);
        assertEquals("stack boom wifi " + TS, crash.getErrorStack() + " " + crash.getMessage() + " " + crash.getNetwork() + " " + crash.getTimestamp());
        LightAction.LightTime light = DBManager.getLightTime(app, "h").get(0);
        assertEquals("a4 http://page wifi 10 20 30 " + TS, light.getAppid() + " " + light.getUrl() + " " + light.getNetwork() + " "
                + light.getFirstByteTime() + " " + light.getPageLoadedTime() + " " + light.getFirstScreenTime() + " " + light.getTimestamp());
        LightAction.RuntimeTime runtime = DBManager.getRuntimeTime(app, "h").get(0);
        assertEquals("t intf wifi 11 " + TS, runtime.getType() + " " + runtime.getInterfaceName() + " " + runtime.getNetwork() + " " + runtime.getTime() + " " + runtime.getTimestamp());

        assertEquals(14, DBManager.getInfoCounts(app));
        DBManager.clearBehaviorInfo(app);
        assertEquals(0, DBManager.getInfoCounts(app));
        assertEquals(1, DBManager.getAppInfo(app).size());
    }

    @Test
    public void appInfoKeepsOneRowPerKeyAndMarksMixedKeys() {
        DBManager.insertAPPInfo(app, appInfo("plain", 1));
        DBManager.insertAPPInfo(app, appInfo("plain", 1));
        DBManager.insertAPPInfo(app, appInfo("mixed", 0));
        DBManager.insertAPPInfo(app, appInfo("mixed", 1));
        DBManager.insertAPPInfo(app, appInfo("", 1));

        StringBuilder rows = new StringBuilder();
        for (AppInfo info : DBManager.getAppInfo(app)) {
            rows.append(info.getAk()).append('=').append(info.getLightapp()).append(' ');
        }
        assertEquals("plain=1 mixed=2 ", rows.toString());
    }

    @Test
    public void withoutExternalStorageNothingIsStored() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        DBManager.insertApiBehavior(app, behavior("h", "act"));
        DBManager.insertAPPInfo(app, appInfo("h", 1));
        assertTrue(DBManager.getApiBehaviorInfoByAk(app, "h").isEmpty());
        assertTrue(DBManager.getAppInfo(app).isEmpty());
        assertEquals(0, DBManager.getInfoCounts(app));
    }

    @Test
    public void payloadTakesItsShapeFromLightapp() throws Exception {
        DBManager.insertSlaveAction(app, "light0", "a1", "slave", TS, 42, 3);
        DBManager.insertCrashInfoAction(app, "light0", TS, "wifi", "stack", "boom");
        DBManager.insertApiBehavior(app, behavior("light1", "act"));
        StatisticProcessor processor = StatisticProcessor.getInstance(app);

        JSONObject zero = processor.generateUEStatistics(appInfo("light0", 0));
        assertEquals("pkg.light0", zero.getString("app_package_name"));
        assertEquals("light0", zero.getString("app_appid"));
        assertEquals(1, zero.getJSONArray("slave_app_action").length());
        assertEquals("boom", zero.getJSONArray("crash_info").getJSONObject(0).getString("message"));
        assertFalse(zero.has("toolbar_action"));
        assertFalse(zero.has("basic_action"));

        JSONObject one = processor.generateUEStatistics(appInfo("light1", 1));
        assertEquals("act", one.getJSONArray("basic_action").getJSONObject(0).getString("action_name"));
        assertEquals(5, one.getJSONArray("basic_action").getJSONObject(0).getInt("err_code"));
        assertEquals(0, processor.generateUEStatistics(appInfo("light0", 1)).length());
    }

    @Test
    public void sendingClearsRecordsOnlyOnceTheServerTookThem() throws Exception {
        DBManager.insertAPPInfo(app, appInfo("first", 1));
        DBManager.insertAPPInfo(app, appInfo("second", 1));
        DBManager.insertApiBehavior(app, behavior("first", "one"));
        DBManager.insertApiBehavior(app, behavior("second", "two"));

        StatisticsInfoManager.setServerUrl("http://127.0.0.1:1/stat");
        StatisticsInfoManager.instance(app).sendStatisticData();
        Thread.sleep(500);
        assertEquals(2, DBManager.getInfoCounts(app));

        StatisticsInfoManager.setServerUrl(server.getUrl() + "/stat");
        StatisticsInfoManager.instance(app).sendStatisticData();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DBManager.getInfoCounts(app) == 0;
            }
        });
        String received = server.getStatistics().toString();
        assertTrue(received, received.contains("\"action_name\":\"one\"") && received.contains("\"action_name\":\"two\""));
    }

    @Test
    public void newDatabaseVersionRemovesTheOlderFile() {
        File old = new FrontiaDBContext(app).getDatabasePath("lightapp_V2.db");
        SQLiteDatabase.openOrCreateDatabase(old, null).close();
        DBManager.oldDbVersion = 2;
        DBManager.dbNeedUpdate = true;

        DBManager.getInfoCounts(app);

        assertFalse(old.exists());
        assertFalse(DBManager.dbNeedUpdate);
        File current = new FrontiaDBContext(app).getDatabasePath("lightapp_V3.db");
        assertTrue(current.exists());

        // An update from the current version itself keeps the file being created.
        SQLiteDatabase.deleteDatabase(current);
        DBManager.oldDbVersion = DBManager.DATABASE_VERSION;
        DBManager.dbNeedUpdate = true;
        DBManager.insertAPPInfo(app, appInfo("kept", 1));
        assertEquals(1, DBManager.getAppInfo(app).size());
    }
}
