/*
 * Each public call starts a new thread and creates a fresh action, which prepare fills with this
 * storage's address and token before it runs. The result is then reported on that worker thread:
 * onFailure with the status code and message when errorCode is not 0, otherwise onSuccess. Since
 * actions are never reused, concurrent calls share only the two final fields.
 */
package com.baidu.frontia.module.personalstorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal storage that an app uses: built with the server's address (a setting) and the
 * access token. Each call runs off the calling thread and answers its listener there.
 */
public class FrontiaPersonalStorage {

    private final String serverUrl;
    private final String accessToken;

    public FrontiaPersonalStorage(String serverUrl, String accessToken) {
        this.serverUrl = serverUrl;
        this.accessToken = accessToken;
    }

    /**
     * Generic, so the caller keeps the action's own type and can call its methods directly.
     */
    private <T extends FrontiaPCSActionBase> T prepare(T action) {
        action.baseUrl = serverUrl;
        action.accessToken = accessToken;
        return action;
    }

    /** What changed on the server since the cursor; a null cursor gives everything. */
    public void diff(final String cursor, final FrontiaPCSListenerImpl.DiffListenerImpl listener) {
        // One new thread for each call, with no limit on how many run at once; the listener is
        // called off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FrontiaPCSActionInfo.PCSDiffResponse result = prepare(new FileDiffAction()).diffAll(cursor);
                // Only 0 counts as success, so the default -1 left by an unreached server goes to
                // onFailure.
                if (result.status.errorCode == 0) {
                    listener.onSuccess(new FrontiaPCSListenerImpl.DiffResult(result));
                } else {
                    listener.onFailure(result.status.errorCode, result.status.message);
                }
            }
        }).start();
    }

    public void copy(final String from, final String to, final FrontiaPCSListenerImpl.FileFromToListenerImpl listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                answer(prepare(new FileCopyAction()).copyFile(from, to), listener);
            }
        }).start();
    }

    public void copy(final List<FrontiaPCSActionInfo.PCSFileFromToInfo> files,
            final FrontiaPCSListenerImpl.FileFromToListenerImpl listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                answer(prepare(new FileCopyAction()).copyFiles(files), listener);
            }
        }).start();
    }

    private static void answer(FrontiaPCSActionInfo.PCSFileFromToResponse result,
            FrontiaPCSListenerImpl.FileFromToListenerImpl listener) {
        if (result.status.errorCode != 0) {
            listener.onFailure(result.status.errorCode, result.status.message);
            return;
        }
        // Copies each pair into the listener's result type, keeping the order the server sent.
        List<FrontiaPCSListenerImpl.FileFromToResult> list = new ArrayList<FrontiaPCSListenerImpl.FileFromToResult>();
        for (FrontiaPCSActionInfo.PCSFileFromToInfo info : result.list) {
            FrontiaPCSListenerImpl.FileFromToResult pair = new FrontiaPCSListenerImpl.FileFromToResult();
            pair.from = info.from;
            pair.to = info.to;
            list.add(pair);
        }
        listener.onSuccess(list);
    }
}
