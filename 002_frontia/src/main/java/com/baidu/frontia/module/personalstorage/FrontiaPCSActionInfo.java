/*
 * Plain holders that the actions fill from JSON. Each response creates its PCSSimpleResponse
 * status together with itself, and its payload stays null unless parsing succeeded.
 */
package com.baidu.frontia.module.personalstorage;

import java.util.List;

/**
 * What the personal storage server answers, as the actions parse it.
 */
public class FrontiaPCSActionInfo {

    /** Failing (not 0) until an answer succeeds. */
    public static class PCSSimpleResponse {
        /**
         * The parsers overwrite this with the answer's error_code, so -1 remains only when no
         * answer could be parsed.
         */
        public int errorCode = -1;
        public String message = null;
    }

    public static class PCSCommonFileInfo {
        public String path;
        public long mTime;
        public long cTime;
        /**
         * Holds the md5 value of an entry, as parseDiffResponse reads it.
         */
        public String blockList;
        public long size;
        public boolean isDir;
        public boolean hasSubFolder;
        public long fsId;
    }

    public static class PCSDifferEntryInfo {
        public PCSCommonFileInfo commonFileInfo;
        public boolean isDeleted;
    }

    public static class PCSDiffResponse {
        public PCSSimpleResponse status = new PCSSimpleResponse();
        public boolean hasMore;
        public boolean isReseted;
        /**
         * The cursor from the answer, to pass to the next diff call.
         */
        public String cursor;
        public List<PCSDifferEntryInfo> entries;
    }

    public static class PCSFileFromToInfo {
        public String from;
        public String to;
    }

    public static class PCSFileFromToResponse {
        public PCSSimpleResponse status = new PCSSimpleResponse();
        public List<PCSFileFromToInfo> list;
    }
}
