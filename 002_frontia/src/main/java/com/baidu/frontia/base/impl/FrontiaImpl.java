/*
 * Holds process-wide SDK state in one lazily created instance: the app key, the application
 * context, the current account and the push binding identifiers. start() first writes an AppInfo
 * record for this app through DBManager, then schedules a plugin update query and a DBManager send
 * to run ten seconds later. setAppContext and setAppKey must run before start(), setCurrentAccount
 * or startPluginUpdateCheck, because all of them read both fields, and a null context fails on its
 * first use. Update outcomes and changes to the update-check toggle are logged through
 * StatUtils.insertBehavior.
 */
package com.baidu.frontia.base.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.baidu.android.silentupdate.update.UpdateManager;
import com.baidu.frontia.base.stat.AppInfo;
import com.baidu.frontia.base.stat.DBManager;
import com.baidu.frontia.base.stat.StatUtils;

public class FrontiaImpl {

    /**
     * Created on the first get() call and never reset, so every caller shares the same key,
     * context, account and push identifiers.
     */
    private static volatile FrontiaImpl instance;
    private Context appContext;
    private String appKey;
    private IFrontiaAccountImpl currentAccount;

    private String pushAppId;
    private String pushUserId;
    private String pushChannelId;

    /**
     * These three codes are the numeric argument of StatUtils.insertBehavior in the UpdateManager
     * callbacks built by startPluginUpdateCheck, one for each outcome.
     */
    private static final int updateFailCode = 1001; // 升级失败
    private static final int updateNotFoundCode = 1002; // 升级没有发现
    private static final int updateSucceedCode = 1003; // 升级成功

    /**
     * Becomes true once setPushSDKBoundProperty runs, and nothing here sets it back to false.
     */
    private boolean pushSdkBound = false;

    /**
     * Passed unchanged as the last argument of every queryUpdate call, and stays null unless
     * setSlientUpdateDebugDomain is called.
     */
    private String slientUpdateDebugDomain = null; // debug域名
    /**
     * Gates the update queries for types 1 and 3 only; a type 0 query ignores it.
     */
    private boolean checkForUpdatesEnabled = true;

    //plugin-deploy.jar包的名字
    private static final String pluginDeployFileName = "plugin-deploy.jar";

    // RSA public key passed to the update query
    private static final String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQ" + "KBgQCYAFbG0oYmKgh6o7BhZIHf1njBpZX" + "qyWBnYz2ip3Wp+s97OeA/pTe8xebuGJHwq" + "4xbsGQrJWepIbUVrdjm6JRmdvuJhar7/h" + "C/UNnUkJgYdYl10OZKlvcFFgK3V7XGBPp" + "lXldDnhbgscna3JG8U3025WSxZCP5vy/8"
            + "cfxsEoVx5QIDAQAB";

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test under the class lock stops two threads that both saw null from each building an
     * instance.
     */
    public static FrontiaImpl get() {
        if (instance == null) {
            synchronized (FrontiaImpl.class) {
                if (instance == null) {
                    instance = new FrontiaImpl();
                }
            }
        }
        return instance;
    }

    public void setAppKey(final String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppContext(final Context context) {
        this.appContext = context;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Stores all three identifiers together and marks the push SDK as bound; until this runs, the
     * three getters return null.
     */
    public void setPushSDKBoundProperty(final String pushAppId, final String pushChannelId, final String pushUserId) {
        this.pushAppId = pushAppId;
        this.pushChannelId = pushChannelId;
        this.pushUserId = pushUserId;

        this.pushSdkBound = true;
    }

    public boolean isPushSdkBound() {
        return pushSdkBound;
    }

    public String getPushAppId() {
        return pushAppId;
    }

    public String getPushChannelId() {
        return pushChannelId;
    }

    public String getPushUserId() {
        return pushUserId;
    }

    public IFrontiaAccountImpl getCurrentAccount() {
        return currentAccount;
    }

    /**
     * The account is always stored, null included, but the broadcast goes out only for a non-null
     * USER account whose isValid() is true. The intent carries appKey and the package name from
     * appContext, so a null appContext makes getPackageName() throw a NullPointerException.
     */
    public void setCurrentAccount(final IFrontiaAccountImpl account) {
        currentAccount = account;

        if ((currentAccount != null) && (IFrontiaAccountImpl.Type.USER == currentAccount.getType()) && account.isValid()) {
            final Intent intent = new Intent("com.baidu.android.pushservice.action.frontia.user");
            intent.putExtra("com.baidu.android.pushservice.frontia.user.apikey", appKey);
            intent.putExtra("com.baidu.android.pushservice.frontia.user.pkgName", appContext.getPackageName());
            intent.putExtra("com.baidu.android.pushservice.frontia.user.user", currentAccount.getId());
            appContext.sendBroadcast(intent);
        }

    }

    /**
     * saveAppInfo runs at once on the calling thread, while the delayed work goes through a
     * Handler bound to that thread's Looper, so start() needs a thread that has one, such as the
     * main thread.
     */
    public void start() {
        saveAppInfo();
        scheduleDelayedTasks();
    }

    private void scheduleDelayedTasks() {
        // The checkForUpdatesEnabled flag is read when the Runnable runs, so calling
        // setCheckForUpdatesEnabled(false) within the 10000 ms delay still stops the type 1 query.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPluginUpdateCheck(1);
                DBManager.triggerSend(appContext);
            }
        }, 10 * 1000);
    }

    /**
     * 获取app相关信息，包括App Key，包名，版本号
     */
    @SuppressWarnings("deprecation")
    private void saveAppInfo() {

        final Context context = appContext.getApplicationContext();
        AppInfo appInfo = new AppInfo();
        appInfo.setAk(getAppKey());
        // Because lightapp is fixed at 1, StatisticProcessor.generateUEStatistics takes its
        // basic_action branch for an AppInfo built here.
        appInfo.setLightapp(1);
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();

        // If a package lookup throws, the fields after the failing call stay unset, and the partly
        // filled AppInfo is still inserted below.
        try {
            appInfo.setAppName((String) pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
            appInfo.setcFrom("1");
            appInfo.setPackageName(context.getPackageName());

            // With no account the user id is set to an empty string, and generateUEStatistics
            // leaves user_id out for it because it skips empty values.
            if (getCurrentAccount() == null) {
                appInfo.setUserId("");
            } else {
                appInfo.setUserId(getCurrentAccount().getId());
            }

            appInfo.setRsaUserId("1");
            appInfo.setVersionName(pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS).versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DBManager.insertAPPInfo(context, appInfo);
    }

    /**
     * 设置是否检查更新，默认为TRUE
     */
    public void setCheckForUpdatesEnabled(boolean checkForUpdatesEnabled) {
        this.checkForUpdatesEnabled = checkForUpdatesEnabled;
        // Records the new setting as a behavior event, with the boolean written as the text "true"
        // or "false".
        StatUtils.insertBehavior(appContext, "200001", 0, String.valueOf(checkForUpdatesEnabled), "", System.currentTimeMillis());
    }

    /**
     * 为插件检查是否有更新
     */
    public void startPluginUpdateCheck(int type) {
        // Each call builds a new UpdateManager. Its callbacks log the outcome under one behavior
        // id, each with its result code and the reported version.
        UpdateManager updateManager = new UpdateManager() {
            @Override
            protected void onUpdateSucceed(String versionCode, String type) {
                StatUtils.insertBehavior(appContext, "200000", updateSucceedCode, "", versionCode, System.currentTimeMillis());
            }

            @Override
            protected void onUpdateNotFound(String versionCode) {
                StatUtils.insertBehavior(appContext, "200000", updateNotFoundCode, "", versionCode, System.currentTimeMillis());
            }

            @Override
            protected void onUpdateFail(String versionCode) {
                StatUtils.insertBehavior(appContext, "200000", updateFailCode, "", versionCode, System.currentTimeMillis());
            }
        };

        // Type 0 queries even when updates are disabled. Types 1 and 3 both need
        // checkForUpdatesEnabled and differ only in the boolean argument, which is true for type
        // 1. Any other type does nothing; start() uses type 1.
        if (type == 0)
        {
            updateManager.queryUpdate(appContext, pluginDeployFileName, appKey, rsaPublicKey, false, slientUpdateDebugDomain);
        } else if (1 == type)
        {
            if (checkForUpdatesEnabled) {
                updateManager.queryUpdate(appContext, pluginDeployFileName, appKey, rsaPublicKey, true, slientUpdateDebugDomain);
            }

        } else if (3 == type) {
            if (checkForUpdatesEnabled) {
                updateManager.queryUpdate(appContext, pluginDeployFileName, appKey, rsaPublicKey, false, slientUpdateDebugDomain);
            }
        }

    }

    /**
     * Sets the debug domain used by the silent update.
     */

    public void setSlientUpdateDebugDomain(String debugDomain) {
        // Takes effect from the next startPluginUpdateCheck call, since each query reads the field
        // at that time.
        this.slientUpdateDebugDomain = debugDomain;
    }

}
