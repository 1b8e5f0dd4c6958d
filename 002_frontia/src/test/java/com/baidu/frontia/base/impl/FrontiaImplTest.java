/*
 * Drives FrontiaImpl against the stub server. setUp writes a plugin file into the served folder,
 * then hands FrontiaImpl the app, a fresh key and the stub server as its update domain. The tests
 * cover storing the app and uploading on start, broadcasting a valid account and keeping push ids,
 * and the behavior row that each update check records.
 */
package com.baidu.frontia.base.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.frontia.FrontiaTestBase;
import com.baidu.frontia.base.stat.AppInfo;
import com.baidu.frontia.base.stat.ApiBehavior;
import com.baidu.frontia.base.stat.DBManager;
import com.baidu.frontia.base.stat.StatisticsInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FrontiaImplTest extends FrontiaTestBase {

    private FrontiaImpl frontia;
    private String key;

    @Before
    public void setUp() throws Exception {
        // The tests expect this content to end up as plugin-deploy.jar in the app's files dir, and
        // its md5 to appear in the update records.
        File plugin = new File(folder.getRoot(), "update/plugin-deploy.jar");
        plugin.getParentFile().mkdirs();
        Files.write(plugin.toPath(), "plugin v2".getBytes("UTF-8"));
        // A key unique to each run keeps rows stored under other keys out of updateBehaviors and
        // the app-table assertions.
        key = "key-" + System.nanoTime();
        frontia = FrontiaImpl.get();
        frontia.setAppContext(app);
        frontia.setAppKey(key);
        frontia.setSlientUpdateDebugDomain(server.getUrl());
    }

    private List<String> updateBehaviors() {
        List<String> found = new ArrayList<String>();
        for (ApiBehavior behavior : DBManager.getApiBehaviorInfoByAk(app, key)) {
            // Each row is flattened to action:errorCode:request:response, so assertions compare
            // plain strings.
            found.add(behavior.actionName + ":" + behavior.errorCode + ":" + behavior.requestParam + ":" + behavior.responseParam);
        }
        return found;
    }

    private Callable<Boolean> behaviorCount(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return updateBehaviors().size() == count;
            }
        };
    }

    @Test
    public void startStoresAppAndLaterChecksForUpdateAndSends() throws Exception {
        frontia.setCheckForUpdatesEnabled(true);
        // Points uploads at the stub server's /stat path, which getStatistics then reports.
        StatisticsInfoManager.setServerUrl(server.getUrl() + "/stat");
        frontia.start();

        List<AppInfo> apps = DBManager.getAppInfo(app);
        assertEquals(1, apps.size());
        AppInfo info = apps.get(0);
        assertEquals(key, info.getAk());
        assertEquals(app.getPackageName(), info.getPackageName());
        assertEquals("org.robolectric.default", info.getAppName());
        assertNull(info.getVersionName());
        assertEquals("1", info.getcFrom());
        assertEquals(1, info.getLightapp());

        // Runs whatever start queued on the main looper within the next 10 s; the upload runs on
        // another thread, so it is awaited by polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes once an uploaded payload holds err_code 1003, the same code the first
                // check records in the update test.
                return server.getStatistics().toString().contains("\"err_code\":1003");
            }
        });
        assertEquals("plugin v2", new String(Files.readAllBytes(new File(app.getFilesDir(), "plugin-deploy.jar").toPath()), "UTF-8"));
    }

    @Test
    public void validUserAccountIsBroadcastAndPushIdsKept() {
        IFrontiaAccountImpl invalid = account(false);
        frontia.setCurrentAccount(invalid);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        frontia.setCurrentAccount(account(true));
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        assertEquals(1, intents.size());
        Intent intent = intents.get(0);
        assertEquals("com.baidu.android.pushservice.action.frontia.user", intent.getAction());
        assertEquals(key, intent.getStringExtra("com.baidu.android.pushservice.frontia.user.apikey"));
        assertEquals(app.getPackageName(), intent.getStringExtra("com.baidu.android.pushservice.frontia.user.pkgName"));
        assertEquals("user-7", intent.getStringExtra("com.baidu.android.pushservice.frontia.user.user"));

        // The three ids are stored and read back in the order given.
        frontia.setPushSDKBoundProperty("app-1", "channel-2", "user-3");
        assertTrue(frontia.isPushSdkBound());
        assertEquals("app-1 channel-2 user-3", frontia.getPushAppId() + " " + frontia.getPushChannelId() + " " + frontia.getPushUserId());
    }

    private static IFrontiaAccountImpl account(final boolean valid) {
        return new IFrontiaAccountImpl() {
            @Override
            public Type getType() {
                return Type.USER;
            }

            @Override
            public boolean isValid() {
                return valid;
            }

            @Override
            public String getId() {
                return "user-7";
            }
        };
    }

    @Test
    public void updateCheckRecordsEachOutcomeAndHonoursTheSwitch() throws Exception {
        // The expected response of each check: the md5 of the plugin file's content.
        String version = StubServer.md5("plugin v2".getBytes("UTF-8"));
        // With checks disabled, arguments 1 and 3 leave one row, 200001 with errorCode 0 and
        // request "false"; the sleep gives any late write time to land before counting.
        frontia.setCheckForUpdatesEnabled(false);
        frontia.startPluginUpdateCheck(1);
        frontia.startPluginUpdateCheck(3);
        Thread.sleep(300);
        assertEquals("[200001:0:false:]", updateBehaviors().toString());

        // Argument 0 runs a check even though the switch is still off, and records 1003.
        frontia.startPluginUpdateCheck(0);
        waitFor(behaviorCount(2));
        assertEquals("200000:1003::" + version, updateBehaviors().get(1));

        // The same check again records 1002.
        frontia.startPluginUpdateCheck(0);
        waitFor(behaviorCount(3));
        assertEquals("200000:1002::" + version, updateBehaviors().get(2));

        // Nothing is expected to listen on port 1, so this check cannot reach the server and
        // records 1001.
        frontia.setSlientUpdateDebugDomain("http://127.0.0.1:1");
        frontia.startPluginUpdateCheck(0);
        waitFor(behaviorCount(4));
        assertEquals("200000:1001::" + version, updateBehaviors().get(3));
    }
}
