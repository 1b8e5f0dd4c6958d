/*
 * Before each Robolectric test, it mounts external storage, takes the application, clears the
 * statistics address and starts a StubServer on the JUnit temporary folder. After each test, it
 * clears the address again and stops the server. waitFor polls a condition for up to ten seconds.
 */
package com.baidu.frontia;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.baidu.frontia.base.stat.StatisticsInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

import stubs.StubServer;

/** External storage mounted, the stub server on 127.0.0.1, and no statistics server until set. */
public abstract class FrontiaTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // The address is static, so clearing it before and after each test keeps one test's
        // setting out of the next.
        StatisticsInfoManager.setServerUrl(null);
        server = new StubServer(0, folder.getRoot(), 2);
        server.start();
    }

    @After
    public void stopServer() {
        StatisticsInfoManager.setServerUrl(null);
        server.stop();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Checks every 50 ms; the final call evaluates once more, so a condition met right at the
        // deadline still passes.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.call());
    }
}
