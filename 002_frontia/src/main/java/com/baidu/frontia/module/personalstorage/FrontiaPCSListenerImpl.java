/*
 * Groups the callback interfaces for each personal-storage operation, each mostly a
 * success/failure pair, together with the result objects handed to them. FileInfoResult and
 * QuotaResult take all values in their constructors and expose only getters. MetaResult and
 * DiffResult wrap response objects from FrontiaPCSActionInfo and read from them on each call.
 * DiffResult converts each raw change entry into a FileInfoResult plus a deletion flag.
 */
package com.baidu.frontia.module.personalstorage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public interface FrontiaPCSListenerImpl {

    /**
     * Success reports the stored path with its file info, and failure names the source that could
     * not be uploaded.
     */
    interface FileUploadListenerImpl {
        public void onSuccess(String path, FileInfoResult info);

        public void onFailure(String source, int errCode, String msg);
    }

    interface FileListListenerImpl {
        public void onSuccess(List<FileInfoResult> infos);

        public void onFailure(int errCode, String msg);
    }

    /**
     * Delivers the thumbnail as an Android Bitmap.
     */
    interface ThumbnailListenerImpl {
        public void onSuccess(Bitmap thumbnail);

        public void onFailure(int errCode, String msg);
    }

    interface QuotaListenerImpl {
        public void onSuccess(QuotaResult quota);

        public void onFailure(int errCode, String msg);
    }

    interface FileInfoListenerImpl {
        public void onSuccess(FileInfoResult info);

        public void onFailure(int errCode, String msg);
    }

    /**
     * Success reports both ends of the transfer, and failure reports only the source along with
     * the error.
     */
    interface FileTransferListenerImpl {
        public void onSuccess(String source, String target);

        public void onFailure(String source, int errCode, String msg);
    }

    /**
     * Has a single method and no failure callback, so it can be implemented with a lambda.
     */
    interface FileProgressListenerImpl {
        public void onProgress(String source, long finishedSize, long totalSize);
    }

    interface FileOperationListenerImpl {
        public void onSuccess(String source);

        public void onFailure(String source, int errCode, String msg);

    }

    interface MetaListenerImpl {
        public void onSuccess(FrontiaPCSListenerImpl.MetaResult result);

        public void onFailure(int errCode, String msg);
    }

    /**
     * Success receives one from/to pair for each item.
     */
    interface FileFromToListenerImpl {
        public void onSuccess(List<FrontiaPCSListenerImpl.FileFromToResult> list);

        public void onFailure(int errCode, String msg);
    }

    interface DiffListenerImpl {
        public void onSuccess(FrontiaPCSListenerImpl.DiffResult result);

        public void onFailure(int errCode, String msg);
    }

    /**
     * Success returns the id of the created task.
     */
    interface CloudDownloadListenerImpl {
        public void onSuccess(String taskId);

        public void onFailure(int errCode, String msg);
    }

    /**
     * Neither callback carries a result; only failure carries detail.
     */
    interface CancelCloudDownloadListenerImpl {
        public void onSuccess();

        public void onFailure(int errCode, String msg);
    }

    interface CloudDownloadTaskListListenerImpl {
        public void onSuccess(List<FrontiaPCSListenerImpl.CloudDownloadTaskListResult> result);

        public void onFailure(int errCode, String msg);
    }

    interface StreamingURLListenerImpl {
        public void onSuccess(String url);

        public void onFailure(int errCode, String msg);
    }

    interface ListRecycleListenerImpl {
        public void onSuccess(List<FileInfoResult> result);

        public void onFailure(int errCode, String msg);
    }

    interface RestoreRecycleListenerImpl {
        public void onSuccess(List<String> result);

        public void onFailure(int errCode, String msg);
    }

    /**
     * Unlike RestoreRecycleListenerImpl, failure also receives the list of items that were not
     * restored.
     */
    interface RestoreRecycleListListenerImpl {
        public void onSuccess(List<String> result);

        public void onFailure(int errCode, String msg, List<String> failed);
    }

    interface CleanRecycleListenerImpl {
        public void onSuccess();

        public void onFailure(int errCode, String msg);
    }

    /**
     * All fields are private and set only by the constructor, so an instance does not change after
     * it is created; the -1/null initial values are always overwritten by the constructor.
     */
    public static class FileInfoResult {
        private String path = null;
        private long modifyTime = -1;
        private long createTime = -1;
        private String md5 = null;
        private long size = -1;
        private boolean isDir = false;
        private boolean hasSubFolder = false;
        private long id = -1;

        public FileInfoResult(String path, long modifyTime, long createTime, String md5, long size,
                              boolean isDir, boolean hasSubFolder, long id) {
            this.path = path;
            this.modifyTime = modifyTime;
            this.createTime = createTime;
            this.md5 = md5;
            this.size = size;
            this.isDir = isDir;
            this.hasSubFolder = hasSubFolder;
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public long getModifyTime() {
            return modifyTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getMd5() {
            return md5;
        }

        public long getSize() {
            return size;
        }

        public boolean isDir() {
            return isDir;
        }

        public boolean hasSubFolder() {
            return hasSubFolder;
        }

        public long getId() {
            return id;
        }

    }

    /**
     * Like FileInfoResult, both values are fixed at construction and can only be read.
     */
    public static class QuotaResult {
        private long total = -1;
        private long used = -1;

        public QuotaResult(long total, long used) {
            this.total = total;
            this.used = used;
        }

        public long getTotal() {
            return total;
        }

        public long getUsed() {
            return used;
        }
    }

    /**
     * Keeps a reference to the wrapped info rather than copying it, so each getter reads its
     * current field, and a null argument makes every getter throw NullPointerException.
     */
    public static class MetaResult {
        private FrontiaPCSActionInfo.PCSCommonFileInfo fileInfo = null;

        public MetaResult(FrontiaPCSActionInfo.PCSCommonFileInfo commonFileInfo) {
            fileInfo = commonFileInfo;
        }

        /**
         * Returns the wrapped info's blockList field, not a separately computed digest.
         */
        public String getMD5() {
            return fileInfo.blockList;
        }

        public long getCTime() {
            return fileInfo.cTime;
        }

        public String getPath() {
            return fileInfo.path;
        }

        public long getFsId() {
            return fileInfo.fsId;
        }

        public boolean getHasSubFolder() {
            return fileInfo.hasSubFolder;
        }

        public boolean getIsDir() {
            return fileInfo.isDir;
        }

        public long getMTime() {
            return fileInfo.mTime;
        }

        public long getSize() {
            return fileInfo.size;
        }
    }

    /**
     * The fields are public and mutable and stay null until a caller assigns them.
     */
    public static class FileFromToResult {
        public String from = null;
        public String to = null;
    }

    /**
     * Pairs the converted file info with whether the change was a deletion.
     */
    public static class DiffEntryInfo {
        public FrontiaPCSListenerImpl.FileInfoResult commonFileInfo = null;
        public boolean isDeleted = false;
    }

    /**
     * The package-private constructor limits creation to this package, while mResult stays
     * publicly writable.
     */
    public static class DiffResult {
        public FrontiaPCSActionInfo.PCSDiffResponse mResult = null;

        DiffResult(FrontiaPCSActionInfo.PCSDiffResponse result) {
            mResult = result;
        }

        public String getCursor() {
            return mResult.cursor;
        }

        public boolean hasMore() {
            return mResult.hasMore;
        }

        public boolean isReseted() {
            return mResult.isReseted;
        }

        /**
         * Builds a fresh list of fresh objects on every call, so changes to the returned list do
         * not reach mResult. Fields map in the constructor's order: mTime to modify time, cTime to
         * create time, blockList to md5 and fsId to id. A null entries list throws
         * NullPointerException in the loop.
         */
        public List<FrontiaPCSListenerImpl.DiffEntryInfo> getEntries() {
            List<FrontiaPCSListenerImpl.DiffEntryInfo> diffEntryList = new ArrayList<>();
            for (FrontiaPCSActionInfo.PCSDifferEntryInfo entryInfo : mResult.entries) {
                FrontiaPCSListenerImpl.DiffEntryInfo diffEntryInfo = new FrontiaPCSListenerImpl.DiffEntryInfo();
                diffEntryInfo.commonFileInfo = new FrontiaPCSListenerImpl.FileInfoResult(entryInfo.commonFileInfo.path,
                                                                                  entryInfo.commonFileInfo.mTime,
                                                                                  entryInfo.commonFileInfo.cTime,
                                                                                  entryInfo.commonFileInfo.blockList,
                                                                                  entryInfo.commonFileInfo.size,
                                                                                  entryInfo.commonFileInfo.isDir,
                                                                                  entryInfo.commonFileInfo.hasSubFolder,
                                                                                  entryInfo.commonFileInfo.fsId);
                diffEntryInfo.isDeleted = entryInfo.isDeleted;
                diffEntryList.add(diffEntryInfo);
            }

            return diffEntryList;
        }
    }

    /**
     * The constructor copies its nine arguments one-to-one into public fields, which callers can
     * still change afterwards.
     */
    public static class CloudDownloadTaskListResult {
        public String taskId = null;
        public int queryResult = -1;
        public String sourceUrl = null;
        public String savePath = null;
        public long rateLimit = -1;
        public long timeout = -1;
        public String callback = null;
        public int status = -1;
        public long createTime = -1;

        public CloudDownloadTaskListResult(String inTaskId, int inQueryResult, String inSourceUrl,
                                           String inSavePath, long inRateLimit, long inTimeout,
                                           String inCallback, int inStatus, long inCreateTime) {
            this.taskId = inTaskId;
            this.queryResult = inQueryResult;
            this.sourceUrl = inSourceUrl;
            this.savePath = inSavePath;
            this.rateLimit = inRateLimit;
            this.timeout = inTimeout;
            this.callback = inCallback;
            this.status = inStatus;
            this.createTime = inCreateTime;

        }
    }


}
