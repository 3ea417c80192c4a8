/*
 * Performs one HTTP request on whatever thread calls run, buffers the whole response body in
 * memory, and then hands the result to the listener on the main thread. Callers configure it
 * through the setters before starting it; run and its posted callback are the only readers of
 * those fields. An optional progress dialog is posted to the main thread at the start and
 * dismissed there just before the listener is called, so progressDialog is only touched on the
 * main thread. A status of 400 or above, or any IOException, goes to onError.
 */
package com.zentetix.framework.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.zentetix.framework.R;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Runs one HTTP request where run() is called (start() it to keep it off the main thread) and
 * reports on the main thread. Request modes: GET, POST and POST_HTTPS (form pairs), POST_RAW (the
 * raw body as JSON). Response types: 22 is an image, any other a JSON text.
 */
public class HttpBackgroundThread extends Thread {

    /**
     * Each run makes exactly one of these three calls; this class always passes array_size 1 and
     * actual_pos 0 to the image callback.
     */
    public interface OnDownloadListener {
        void onJSONDownloadListener(ResponseObject responseObject, Class<?> cls, String url, String tag);
        void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> cls, String url, String tag);
        void onError(ResponseObject responseObject, Class<?> cls, String url);
    }

    private final Activity activity;
    private final String url;
    private final OnDownloadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Class<?> cls = null;
    /**
     * 22 selects the image callback; this default of 11, like any other value, selects the JSON
     * callback.
     */
    private int resp_type = 11;
    /**
     * Compared case-insensitively: "GET" sends a GET and every other value a POST; only "POST_RAW"
     * sends raw, while the rest send the form-encoded postParams.
     */
    private String req_mode = "GET";
    private String tag = null;
    private boolean showDialog = true;
    private byte[] raw = null;
    private List<NameValuePair> postParams = null;

    private ProgressDialog progressDialog = null;

    public HttpBackgroundThread(Activity activity, String url, OnDownloadListener listener) {
        this.activity = activity;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        // This only posts the dialog to the main thread; the network work below carries on at
        // once.
        showProgress();

        ResponseObject responseObject;
        boolean success;
        try {
            Logger.onChannel(Channel.DEBUG, "# HTTP " + req_mode + " " + url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (req_mode.equalsIgnoreCase("GET")) {
                connection.setRequestMethod("GET");
            } else {
                byte[] body;
                if (req_mode.equalsIgnoreCase("POST_RAW")) {
                    // A null raw body still sends a POST, with an empty body.
                    body = raw != null ? raw : new byte[0];
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                } else {
                    body = formBody().getBytes("UTF-8");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            // Example: a 404 gives success false, so the error stream is read and onError receives
            // that body.
            int code = connection.getResponseCode();
            success = code < 400;
            // getErrorStream may return null when there is no body; readAll then yields an empty
            // array.
            InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
            // The body is read in full before disconnect, so the listener can still read it after
            // the connection is closed.
            responseObject = new ResponseObject(new ByteArrayInputStream(readAll(in)));
            connection.disconnect();
            Logger.onChannel(Channel.DEBUG, "# HTTP " + code + " " + url);
        } catch (IOException e) {
            e.printStackTrace();
            // No response at all: the listener's ResponseObject holds a null stream, so callers
            // must check for null before reading.
            responseObject = new ResponseObject(null);
            success = false;
        }

        final ResponseObject response = responseObject;
        final boolean ok = success;
        // This is posted after showProgress's runnable on the same main looper, so the dialog is
        // shown before this tries to dismiss it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if (listener == null)
                    return;
                if (!ok)
                    listener.onError(response, cls, url);
                else if (resp_type == 22)
                    listener.onImageDownloadComplete(response, 1, 0, cls, url, tag);
                else
                    listener.onJSONDownloadListener(response, cls, url, tag);
            }
        });
    }

    /**
     * Joins the pairs as name=value with '&', each part URL-encoded in UTF-8; for example, (q, "a
     * b") and (p, null) give "q=a+b&p=". With no params the body is empty.
     */
    private String formBody() throws IOException {
        StringBuilder body = new StringBuilder();
        if (postParams != null) {
            for (NameValuePair pair : postParams) {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() != null ? pair.getValue() : "", "UTF-8"));
            }
        }
        return body.toString();
    }

    /**
     * Copies the stream in 8 KB chunks until its end and then closes it; a null stream gives zero
     * bytes.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            in.close();
        }
        return out.toByteArray();
    }

    private void showProgress() {
        if (!showDialog || activity == null)
            return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog when the activity is already finishing, so no dialog is
                // attached to an activity that is going away.
                if (activity.isFinishing())
                    return;
                progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading), true);
            }
        });
    }

    /**
     * Called only on the main thread, from the posted callback; the null check also covers a
     * dialog that was never shown because showDialog was false or the activity had no window.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
    }

    public void setCls(Class<?> cls) {
        this.cls = cls;
    }

    public void setResp_type(int resp_type) {
        this.resp_type = resp_type;
    }

    public void setReq_mode(String req_mode) {
        this.req_mode = req_mode;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setRaw(byte[] raw) {
        this.raw = raw;
    }

    public void setPostParams(List<NameValuePair> postParams) {
        this.postParams = postParams;
    }
}
