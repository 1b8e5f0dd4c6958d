/*
 * Fetches the storage change list over HTTP GET. requestDiff sends one request for a cursor and
 * parses the reply. diffAll calls it repeatedly, feeding each page's returned cursor into the next
 * call and merging all entries into one response. It stops when no more pages are reported, when
 * the merged list passes the entry cap, or when a page is missing or has a nonzero error code.
 */
package com.baidu.frontia.module.personalstorage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

class FileDiffAction extends FrontiaPCSActionBase {
    private static final String METHOD_DIFF = "diff";
    private static final String CURSOR_PARAM = "cursor";
    /**
     * This is a soft cap that is checked only after each page, so the merged list can pass it:
     * 1,990 entries plus a 500-entry page gives 2,490.
     */
    private static final int MAX_DIFF_ENTRIES = 2000;

    public FrontiaPCSActionInfo.PCSDiffResponse diffAll(String cursor) {
        FrontiaPCSActionInfo.PCSDiffResponse result = new FrontiaPCSActionInfo.PCSDiffResponse();
        // Records whether any page succeeded, which decides both which status is kept on failure
        // and the final reset of the status.
        boolean allDiffSuccess = false;

        do {
            FrontiaPCSActionInfo.PCSDiffResponse pcsDiffResponse = requestDiff(cursor);
            if (pcsDiffResponse != null
                    && pcsDiffResponse.status.errorCode == 0) {
                allDiffSuccess = true;

                result.status = pcsDiffResponse.status;
                result.hasMore = pcsDiffResponse.hasMore;
                result.isReseted = pcsDiffResponse.isReseted;
                result.cursor = pcsDiffResponse.cursor;
                // Passing the new cursor forward is what moves to the next page; without it the
                // same cursor would be sent again.
                cursor = pcsDiffResponse.cursor;
                if (result.entries == null) {
                    result.entries = new ArrayList<>();
                }

                result.entries.addAll(pcsDiffResponse.entries);
            } else {
                // A failure on the first page returns the failed page's status.
                if (!allDiffSuccess && pcsDiffResponse != null) {
                    result.status = pcsDiffResponse.status;
                }
                break;
            }

        } while (result.hasMore && result.entries.size() <= MAX_DIFF_ENTRIES);

        // After at least one good page, the status object of the last good page is returned with
        // code 0 and no message, even if a later page failed.
        if (allDiffSuccess) {
            result.status.errorCode = 0;
            result.status.message = null;
        }

        return result;
    }

    public FrontiaPCSActionInfo.PCSDiffResponse requestDiff(String cursor) {
        FrontiaPCSActionInfo.PCSDiffResponse result = new FrontiaPCSActionInfo.PCSDiffResponse();
        List<NameValuePair> diffParams = new ArrayList<>();
        diffParams.add(new BasicNameValuePair("method", METHOD_DIFF));
        diffParams.add(new BasicNameValuePair("access_token", getAccessToken()));
        // A null cursor is sent as the literal text "null" rather than leaving the parameter out.
        String cursorValue = cursor == null ? "null" : cursor;
        diffParams.add(new BasicNameValuePair(CURSOR_PARAM, cursorValue));
        String diffUrl = baseUrl + "/file" + "?" + buildParams(diffParams);
        HttpGet diffGet = new HttpGet(diffUrl);

        PCSRawHTTPResponse pcsRawResponse = sendHttpRequest(diffGet);
        if (pcsRawResponse != null) {
            result.status.message = pcsRawResponse.message;
            if (pcsRawResponse.response != null) {
                // The parsed response replaces result entirely, so the message set above is kept
                // only when there is no body to parse.
                result = parseDiffResponse(pcsRawResponse.response);
            }
        }

        return result;
    }
}
