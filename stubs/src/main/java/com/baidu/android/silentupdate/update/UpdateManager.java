/*
 * Stand-in for the maker's silent update library, which no registry serves: a small working
 * replacement with the members FrontiaImpl uses. It asks the update source at the debug domain (the
 * stub server's /update/) for the newest version of a file and fetches a newer one into the app's
 * files. The RSA public key is passed on but no signature is checked: the stub server signs
 * nothing.
 */
package com.baidu.android.silentupdate.update;

import android.content.Context;

import stubs.StubServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UpdateManager {

    protected void onUpdateSucceed(String versionCode, String type) {
    }

    protected void onUpdateNotFound(String versionCode) {
    }

    protected void onUpdateFail(String versionCode) {
    }

    /**
     * Off the calling thread: the version is the md5 of the file's content. An update fetched with
     * autoCheck true reports type "auto", otherwise "manual".
     */
    public void queryUpdate(final Context context, final String fileName, final String appKey,
            String rsaPublicKey, final boolean autoCheck, final String debugDomain) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File local = new File(context.getFilesDir(), fileName);
                String localVersion = local.exists() ? StubServer.md5(read(local)) : "";
                if (debugDomain == null) {
                    onUpdateFail(localVersion);
                    return;
                }
                try {
                    String url = debugDomain + "/update/" + URLEncoder.encode(fileName, "UTF-8")
                            + "?ak=" + URLEncoder.encode(String.valueOf(appKey), "UTF-8");
                    String version = new String(get(url + "&version=1"), "UTF-8").trim();
                    if (version.equals(localVersion)) {
                        onUpdateNotFound(version);
                        return;
                    }
                    byte[] content = get(url);
                    local.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(local);
                    out.write(content);
                    out.close();
                    onUpdateSucceed(StubServer.md5(content), autoCheck ? "auto" : "manual");
                } catch (Exception e) {
                    onUpdateFail(localVersion);
                }
            }
        }).start();
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("update source answered " + connection.getResponseCode());
        }
        return StubServer.readAll(connection.getInputStream());
    }

    private static byte[] read(File file) {
        try {
            return StubServer.readAll(new FileInputStream(file));
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
