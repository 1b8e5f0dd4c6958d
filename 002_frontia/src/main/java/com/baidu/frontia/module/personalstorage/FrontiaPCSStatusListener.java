/*
 * Abstract progress callback for transfers: subclasses must implement onProgress and may override
 * the callback interval and the continue check.
 */
package com.baidu.frontia.module.personalstorage;

public abstract class FrontiaPCSStatusListener {

    public abstract void onProgress(long finishedSize, long totalSize);

    /**
     * @return 进度监听回调的时间间隔
     */
    public long progressInterval() {
        return 600;
    }

    /**
     * @return 表示是否继续进行,默认总是返回true
     */
    public boolean toContinue() {
        return true;
    }

}
