package com.baidu.frontia.base.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.frontia.base.impl.FrontiaImpl;

public class StatUtils {

    /**
     * Records one behavior of the current app key, with the network it happened on.
     */
    public static void insertBehavior(Context context, String actionName, int errorCode,
            String requestParam, String responseParam, long timestamp) {
        ApiBehavior behavior = new ApiBehavior();
        behavior.ak = FrontiaImpl.get().getAppKey();
        behavior.actionName = actionName;
        behavior.errorCode = errorCode;
        behavior.requestParam = requestParam;
        behavior.responseParam = responseParam;
        behavior.timeStamp = timestamp;
        behavior.resTimestamp = System.currentTimeMillis();
        behavior.networkStatus = getNetType(context);
        DBManager.insertApiBehavior(context, behavior);
    }

    /**
     * The active network's type name in lower case, such as "wifi" or "mobile"; "none"
     * without a connection.
     */
    public static String getNetType(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        String name = info.getTypeName();
        return name == null ? "unknown" : name.toLowerCase();
    }
}
