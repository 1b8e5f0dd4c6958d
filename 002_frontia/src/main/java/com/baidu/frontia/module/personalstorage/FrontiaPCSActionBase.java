/*
 * Holds baseUrl and accessToken, which FrontiaPersonalStorage sets on each action before it runs.
 * Subclasses build their query with buildParams, run the request with sendHttpRequest, and read
 * the JSON answer with parseStatus or parseDiffResponse. A parse failure becomes errorCode -1 with
 * the exception's message, so callers only ever check the status.
 */
package com.baidu.frontia.module.personalstorage;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Base of the personal storage actions: the server's address and the access token, the request
 * and the parsing of the answers.
 */
class FrontiaPCSActionBase {

    String baseUrl;
    String accessToken;

    /** The server's answer: its status message, and its body, null when nothing came back. */
    static class PCSRawHTTPResponse {
        String message;
        String response;
    }

    String getAccessToken() {
        return accessToken;
    }

    /** The query string; a null value is sent empty. */
    String buildParams(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair param : params) {
                // The separator goes only before the second and later pairs: [(method,copy),(to,a
                // b)] gives method=copy&to=a+b, since URLEncoder turns a space into +.
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getName(), "UTF-8"))
                        .append("=").append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this throw is not reached in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Sends the request through HttpURLConnection; null when the server can't be reached.
     */
    PCSRawHTTPResponse sendHttpRequest(HttpRequestBase request) {
        try {
            // Only the request's URI and method are used; its headers and entity are not sent.
            HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
            connection.setRequestMethod(request.getMethod());
            PCSRawHTTPResponse raw = new PCSRawHTTPResponse();
            // getResponseCode sends the request and throws when there is no connection; the catch
            // below turns that into null.
            int code = connection.getResponseCode();
            raw.message = connection.getResponseMessage();
            // For codes of 400 and up the body is read from the error stream, so the server's
            // error JSON still reaches the parsers.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                // The \A delimiter makes next() return the whole stream as one token; an empty
                // body leaves response null.
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                raw.response = scanner.hasNext() ? scanner.next() : null;
                in.close();
            }
            connection.disconnect();
            return raw;
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads an error_code and error_msg into the status; true when there was none. */
    static boolean parseStatus(JSONObject json, FrontiaPCSActionInfo.PCSSimpleResponse status) {
        // A missing error_code counts as success, and message stays null unless error_msg is
        // present.
        status.errorCode = json.optInt("error_code", 0);
        status.message = json.optString("error_msg", null);
        return status.errorCode == 0;
    }

    FrontiaPCSActionInfo.PCSDiffResponse parseDiffResponse(String body) {
        FrontiaPCSActionInfo.PCSDiffResponse result = new FrontiaPCSActionInfo.PCSDiffResponse();
        try {
            JSONObject json = new JSONObject(body);
            // On failure, entries stays null and the other fields keep their defaults.
            if (!parseStatus(json, result.status)) {
                return result;
            }
            result.hasMore = json.optBoolean("has_more");
            result.isReseted = json.optBoolean("reset");
            result.cursor = json.optString("cursor", null);
            result.entries = new ArrayList<FrontiaPCSActionInfo.PCSDifferEntryInfo>();
            // entries is required: a success without it throws, and errorCode becomes -1.
            JSONArray entries = json.getJSONArray("entries");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                // hasSubFolder is not set here, so it stays false for diff entries.
                FrontiaPCSActionInfo.PCSCommonFileInfo info = new FrontiaPCSActionInfo.PCSCommonFileInfo();
                info.path = entry.optString("path");
                info.mTime = entry.optLong("mtime");
                info.cTime = entry.optLong("ctime");
                // The entry's md5 field is stored as blockList.
                info.blockList = entry.optString("md5");
                info.size = entry.optLong("size");
                // isdir must be exactly 1 to count as a directory, while any nonzero isdelete
                // marks the entry deleted.
                info.isDir = entry.optInt("isdir") == 1;
                info.fsId = entry.optLong("fs_id");
                FrontiaPCSActionInfo.PCSDifferEntryInfo diffEntry = new FrontiaPCSActionInfo.PCSDifferEntryInfo();
                diffEntry.commonFileInfo = info;
                diffEntry.isDeleted = entry.optInt("isdelete") != 0;
                result.entries.add(diffEntry);
            }
        } catch (JSONException e) {
            result.status.errorCode = -1;
            result.status.message = e.getMessage();
        }
        return result;
    }
}
