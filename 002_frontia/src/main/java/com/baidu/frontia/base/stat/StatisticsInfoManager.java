/*
 * instance() lazily creates one manager that holds the application context, and sendStatisticData
 * queues send on its worker. send reads every stored AppInfo, asks StatisticProcessor for that
 * app's payload and posts each non-empty payload as JSON. Behavior records are cleared only when
 * at least one payload was posted and every post got HTTP 200.
 */
package com.baidu.frontia.base.stat;

import android.content.Context;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the stored statistics of each app to the statistics server, off the calling thread and one
 * send at a time, and clears them once the server has taken them all.
 */
public class StatisticsInfoManager {

    private static StatisticsInfoManager instance;
    /** The statistics server's address, a setting; with none, the records stay stored. */
    private static String serverUrl;

    private final Context appContext;
    /**
     * A single worker, so a send queued while another runs waits for it to finish.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private StatisticsInfoManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create just one instance; the context passed on
     * any later call is ignored.
     */
    public static synchronized StatisticsInfoManager instance(Context context) {
        if (instance == null) {
            instance = new StatisticsInfoManager(context);
        }
        return instance;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public void sendStatisticData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send();
            }
        });
    }

    private void send() {
        if (serverUrl == null) {
            return;
        }
        // The &= keeps false once any post fails: posts answering true, false, true leave allTaken
        // false, and nothing is cleared.
        boolean allTaken = true;
        boolean sent = false;
        for (AppInfo appInfo : DBManager.getAppInfo(appContext)) {
            JSONObject payload = StatisticProcessor.getInstance(appContext).generateUEStatistics(appInfo);
            if (payload.length() == 0) {
                continue;
            }
            sent = true;
            allTaken &= post(payload.toString());
        }
        // sent is false when there are no apps or only empty payloads, and then nothing is
        // cleared.
        if (sent && allTaken) {
            DBManager.clearBehaviorInfo(appContext);
        }
    }

    private boolean post(String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            // Only 200 counts as taken; a 201 or 204 keeps the records for the next send.
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            // A malformed address, no connection or an I/O error all count as not taken.
            return false;
        }
    }
}
