/*
 * Builds one POST to baseUrl + "/file" with the method, the access token and a from/to pair for
 * each file, all carried in the query string, and maps the JSON answer into a
 * PCSFileFromToResponse. The single-pair overload wraps its pair in a one-element list and goes
 * through the list overload, so both share one request and one parser. Subclasses supply copyFile
 * and copyFiles.
 */
package com.baidu.frontia.module.personalstorage;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the actions that take files from one path to another, such as copy: it sends its method
 * with the from/to pairs and parses the pairs the server answers with.
 */
abstract class FileFromToAction extends FrontiaPCSActionBase {

    private final String method;

    FileFromToAction(String method) {
        this.method = method;
    }

    protected abstract FrontiaPCSActionInfo.PCSFileFromToResponse copyFile(String from, String to);

    protected abstract FrontiaPCSActionInfo.PCSFileFromToResponse copyFiles(List<FrontiaPCSActionInfo.PCSFileFromToInfo> files);

    protected FrontiaPCSActionInfo.PCSFileFromToResponse performFromTo(String from, String to) {
        FrontiaPCSActionInfo.PCSFileFromToInfo info = new FrontiaPCSActionInfo.PCSFileFromToInfo();
        info.from = from;
        info.to = to;
        return performFromTo(Collections.singletonList(info));
    }

    protected FrontiaPCSActionInfo.PCSFileFromToResponse performFromTo(List<FrontiaPCSActionInfo.PCSFileFromToInfo> files) {
        FrontiaPCSActionInfo.PCSFileFromToResponse result = new FrontiaPCSActionInfo.PCSFileFromToResponse();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", method));
        params.add(new BasicNameValuePair("access_token", getAccessToken()));
        // The names repeat for each pair, so order alone pairs them: files a→b and c→d give
        // from=a&to=b&from=c&to=d.
        for (FrontiaPCSActionInfo.PCSFileFromToInfo file : files) {
            params.add(new BasicNameValuePair("from", file.from));
            params.add(new BasicNameValuePair("to", file.to));
        }
        // The request has no body; every parameter travels in the URL.
        PCSRawHTTPResponse raw = sendHttpRequest(new HttpPost(baseUrl + "/file?" + buildParams(params)));
        if (raw == null || raw.response == null) {
            // errorCode keeps its default of -1 here, so callers treat an unreached server as a
            // failure.
            result.status.message = raw == null ? "server not reached" : raw.message;
            return result;
        }
        try {
            JSONObject json = new JSONObject(raw.response);
            // On a nonzero error_code, list stays null and the status carries the server's code
            // and message.
            if (parseStatus(json, result.status)) {
                result.list = new ArrayList<FrontiaPCSActionInfo.PCSFileFromToInfo>();
                // A success without extra.list throws JSONException, which turns the errorCode
                // that parseStatus set to 0 into -1.
                JSONArray list = json.getJSONObject("extra").getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    FrontiaPCSActionInfo.PCSFileFromToInfo info = new FrontiaPCSActionInfo.PCSFileFromToInfo();
                    info.from = list.getJSONObject(i).getString("from");
                    info.to = list.getJSONObject(i).getString("to");
                    result.list.add(info);
                }
            }
        } catch (JSONException e) {
            result.status.errorCode = -1;
            result.status.message = e.getMessage();
        }
        return result;
    }
}
