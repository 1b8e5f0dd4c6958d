package com.baidu.frontia.base.stat;

/**
 * One recorded API call of an app key, a row of the behavior table.
 */
public class ApiBehavior {
    public String ak;
    public String actionName;
    public long timeStamp;
    public String networkStatus;
    public String requestParam;
    public String responseParam;
    public long resTimestamp;
    public int errorCode;
}
