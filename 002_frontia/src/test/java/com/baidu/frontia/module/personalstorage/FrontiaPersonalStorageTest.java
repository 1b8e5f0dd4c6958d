package com.baidu.frontia.module.personalstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.frontia.FrontiaTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FrontiaPersonalStorageTest extends FrontiaTestBase {

    /** Waits for one answer and keeps it. */
    static class Answer implements FrontiaPCSListenerImpl.DiffListenerImpl, FrontiaPCSListenerImpl.FileFromToListenerImpl {
        final CountDownLatch done = new CountDownLatch(1);
        FrontiaPCSListenerImpl.DiffResult diff;
        List<FrontiaPCSListenerImpl.FileFromToResult> pairs;
        String failure;

        @Override
        public void onSuccess(FrontiaPCSListenerImpl.DiffResult result) {
            diff = result;
            done.countDown();
        }

        @Override
        public void onSuccess(List<FrontiaPCSListenerImpl.FileFromToResult> list) {
            pairs = list;
            done.countDown();
        }

        @Override
        public void onFailure(int errCode, String msg) {
            failure = errCode + " " + msg;
            done.countDown();
        }

        Answer await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    private FrontiaPersonalStorage storage;

    @Before
    public void setUp() {
        storage = new FrontiaPersonalStorage(server.getUrl() + "/pcs", "token");
    }

    private File file(String path, String content) throws Exception {
        File file = new File(folder.getRoot(), "pcs" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    private String entries(FrontiaPCSListenerImpl.DiffResult result) {
        StringBuilder sb = new StringBuilder();
        for (FrontiaPCSListenerImpl.DiffEntryInfo entry : result.getEntries()) {
            sb.append(entry.commonFileInfo.getPath()).append(':').append(entry.commonFileInfo.getSize())
                    .append(entry.isDeleted ? ":deleted " : " ");
        }
        return sb.toString();
    }

    private Answer diff(String cursor) throws Exception {
        Answer answer = new Answer();
        storage.diff(cursor, answer);
        return answer.await();
    }

    @Test
    public void diffGivesEverythingThenJustTheChangesAcrossPages() throws Exception {
        file("/a.txt", "aa");
        File b = file("/b.txt", "bbb");
        Answer first = diff(null);
        assertEquals("/a.txt:2 /b.txt:3 ", entries(first.diff));
        assertTrue(first.diff.isReseted());
        assertEquals(StubServer.md5("aa".getBytes("UTF-8")), first.diff.getEntries().get(0).commonFileInfo.getMd5());

        file("/a.txt", "changed");
        assertTrue(b.delete());
        file("/c.txt", "c");
        file("/dir/d.txt", "dddd");
        Answer second = diff(first.diff.getCursor());
        assertEquals("/a.txt:7 /b.txt:3:deleted /c.txt:1 /dir/d.txt:4 ", entries(second.diff));
        assertFalse(second.diff.isReseted());
        assertFalse(second.diff.hasMore());

        assertEquals("", entries(diff(second.diff.getCursor()).diff));

        Answer noToken = new Answer();
        new FrontiaPersonalStorage(server.getUrl() + "/pcs", null).diff(null, noToken);
        assertEquals("401 access token missing", noToken.await().failure);
    }

    @Test
    public void copyOneAndSeveralOrFailWithTheServersError() throws Exception {
        file("/a.txt", "aa");
        file("/b.txt", "bb");
        Answer one = new Answer();
        storage.copy("/a.txt", "/copies/a.txt", one);
        assertEquals("/a.txt", one.await().pairs.get(0).from);
        assertEquals("/copies/a.txt", one.pairs.get(0).to);

        List<FrontiaPCSActionInfo.PCSFileFromToInfo> pairs = new ArrayList<FrontiaPCSActionInfo.PCSFileFromToInfo>();
        for (String name : Arrays.asList("a", "b")) {
            FrontiaPCSActionInfo.PCSFileFromToInfo pair = new FrontiaPCSActionInfo.PCSFileFromToInfo();
            pair.from = "/" + name + ".txt";
            pair.to = "/both/" + name + ".txt";
            pairs.add(pair);
        }
        Answer two = new Answer();
        storage.copy(pairs, two);
        assertEquals(2, two.await().pairs.size());
        assertEquals("bb", new String(Files.readAllBytes(new File(folder.getRoot(), "pcs/both/b.txt").toPath()), "UTF-8"));
        assertTrue(new File(folder.getRoot(), "pcs/copies/a.txt").exists());

        Answer missing = new Answer();
        storage.copy("/nope.txt", "/x.txt", missing);
        assertEquals("404 file does not exist: /nope.txt", missing.await().failure);

        Answer noToken = new Answer();
        new FrontiaPersonalStorage(server.getUrl() + "/pcs", null).copy("/a.txt", "/y.txt", noToken);
        assertEquals("401 access token missing", noToken.await().failure);
    }
}
