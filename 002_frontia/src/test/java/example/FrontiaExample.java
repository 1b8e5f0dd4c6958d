package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.baidu.frontia.base.impl.FrontiaImpl;
import com.baidu.frontia.base.stat.AppInfo;
import com.baidu.frontia.base.stat.DBManager;
import com.baidu.frontia.base.stat.StatisticsInfoManager;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPersonalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

/**
 * 002_frontia as an app uses it, against the stub server: start, the update check and the
 * statistics it sends, then the personal storage's diff and copy.
 */
@RunWith(RobolectricTestRunner.class)
public class FrontiaExample {

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = Files.createTempDirectory("stub-server").toFile();
        new File(folder, "update").mkdirs();
        Files.write(new File(folder, "update/plugin-deploy.jar").toPath(), "plugin".getBytes("UTF-8"));
        new File(folder, "pcs").mkdirs();
        Files.write(new File(folder, "pcs/hello.txt").toPath(), "hello".getBytes("UTF-8"));
        StubServer server = new StubServer(0, folder, 100);
        server.start();

        Application app = RuntimeEnvironment.getApplication();
        FrontiaImpl frontia = FrontiaImpl.get();
        frontia.setAppContext(app);
        frontia.setAppKey("example-key");
        frontia.setSlientUpdateDebugDomain(server.getUrl());
        StatisticsInfoManager.setServerUrl(server.getUrl() + "/stat");
        frontia.start();
        for (AppInfo info : DBManager.getAppInfo(app)) {
            System.out.println("stored app: " + info.getAk() + " " + info.getPackageName() + " lightapp " + info.getLightapp());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (int i = 0; i < 100 && !server.getStatistics().toString().contains("1003"); i++) {
            Thread.sleep(50);
        }
        System.out.println("statistics server received: " + server.getStatistics());
        System.out.println("records left after sending: " + DBManager.getInfoCounts(app));

        FrontiaPersonalStorage storage = new FrontiaPersonalStorage(server.getUrl() + "/pcs", "example-token");
        final CountDownLatch done = new CountDownLatch(1);
        final CountDownLatch copied = new CountDownLatch(1);
        storage.diff(null, new FrontiaPCSListenerImpl.DiffListenerImpl() {
            @Override
            public void onSuccess(FrontiaPCSListenerImpl.DiffResult result) {
                for (FrontiaPCSListenerImpl.DiffEntryInfo entry : result.getEntries()) {
                    System.out.println("diff: " + entry.commonFileInfo.getPath() + " " + entry.commonFileInfo.getSize()
                            + " bytes, md5 " + entry.commonFileInfo.getMd5() + ", cursor " + result.getCursor());
                }
                done.countDown();
            }

            @Override
            public void onFailure(int errCode, String msg) {
                System.out.println("diff failed: " + errCode + " " + msg);
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        storage.copy("/hello.txt", "/backup/hello.txt", new FrontiaPCSListenerImpl.FileFromToListenerImpl() {
            @Override
            public void onSuccess(List<FrontiaPCSListenerImpl.FileFromToResult> list) {
                System.out.println("copied: " + list.get(0).from + " -> " + list.get(0).to);
                copied.countDown();
            }

            @Override
            public void onFailure(int errCode, String msg) {
                System.out.println("copy failed: " + errCode + " " + msg);
                copied.countDown();
            }
        });
        copied.await(10, TimeUnit.SECONDS);
        StatisticsInfoManager.setServerUrl(null);
        server.stop();
    }
}
