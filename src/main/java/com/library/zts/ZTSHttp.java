/*
 * Runs HTTP requests off the main thread with AsyncTask and hands each outcome to an
 * OnHttpFinishedListener as a ResponsePack. httpPostFileAttachment uploads a byte array as one
 * multipart/form-data part, and httpGet issues a GET to the URL given to its constructor. Both
 * first check connectivity, then read the reply body as JSON into a ResponsePack. On success they
 * set resultInternal to OK; on failure they set it to an error code and put the stack trace in
 * resultData. The listener is called on the main thread only while isContextAlive accepts the
 * stored context.
 */
package com.library.zts;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ZTSHttp {

/**
 * Gson fills result and resultData from the server's JSON, and resultInternal is then set locally,
 * so it reports transport and parsing outcomes. Gson skips static fields, so the code constants
 * are never read from or written to JSON.
 */
public static class ResponsePack {
    static final transient String OK = "OK";
    static final transient String ERR_NO_NET = "NO_NET";
    static final transient String ERR_SOCKET_TIMEOUT = "SOCKET_ERROR";
    static final transient String ERR_JSON = "JSON_ERROR";
    static final transient String ERR_IO = "IO_ERROR";
    static final transient String ERR_CANCELLED = "CANCELLED";

    public String result;  // OK, ERROR ...
    public String resultInternal;  // OK, NO NET, TIMEOUT....
    public String resultData;  // result of data

    // ---------------------------------------------------------------------------------------------
    public boolean hasTechnicalError() {
        // A failure that the server reports only in result does not count here; result is checked
        // separately.
        return !ZTSPacket.cmpString(resultInternal, OK);
    }
}
public interface OnHttpFinishedListener {
    public void OnHttpFinished(final ResponsePack rp);
}
/**
 * Null gives false. An Activity counts as alive until isFinishing turns true, and an exception
 * from that read is logged and leaves false. Any other non-null Context counts as alive.
 */
public static boolean isContextAlive(Context context) {
    boolean alive = false;
    if (context != null) {
        if (context instanceof Activity) {
            try {
                alive = !((Activity) context).isFinishing();
            } catch (Exception ex) {
                Log.e("HTTP: isContextAlive", "read activity is Finishing exception:" + Log.getStackTraceString(ex));
            }
        } else {
            alive = true;
        }
    }
    return alive;
}
// ===============================================================================================
// httpPost - upload file attachment
public static class httpPostFileAttachment extends AsyncTask<String, Void, ResponsePack> {
    Context context;
    String postUrl;
    /**
     * Holds the caller's array by reference, so changes made to it before the background step runs
     * reach the upload.
     */
    byte[] zipped;
    OnHttpFinishedListener onHttpFinishedListener;
    // ---------------------------------------------------------------------------------------------
    public httpPostFileAttachment(Context ct, byte[] zippedData, String url, OnHttpFinishedListener lsnr) {
        context = ct;
        zipped = zippedData;
        postUrl = url;
        onHttpFinishedListener = lsnr;
    }
    // -----------------
    @Override
    protected void onPostExecute(final ResponsePack result) {
        // TO MAIN UI THREAD
        if (onHttpFinishedListener != null && ZTSHttp.isContextAlive(context))
            onHttpFinishedListener.OnHttpFinished(result);
    }
    // -----------------
    @Override
    protected void onCancelled(ResponsePack result) {
        if (onHttpFinishedListener != null && ZTSHttp.isContextAlive(context)) {
            // The result from doInBackground is dropped; the listener gets a new pack with only
            // resultInternal set, so result and resultData are null.
            ResponsePack resultCancel = new ResponsePack();
            resultCancel.resultInternal = ResponsePack.ERR_CANCELLED;
            onHttpFinishedListener.OnHttpFinished(resultCancel);
        }
    }
    // -----------------
    @Override
    protected ResponsePack doInBackground(String... params) {
        Log.v("httpPostFileAttachment", "START: ");
        // When ZTSPacket.isInternetConnected reports no connection, no connection is opened and
        // the pack carries only NO_NET.
        if (!ZTSPacket.isInternetConnected(context, false)) {
            Log.v("httpPostFileAttachment", "NO NET: ");
            ResponsePack rp = new ResponsePack();
            rp.resultInternal = ResponsePack.ERR_NO_NET;
            return rp;
        }

        String attachmentName = "uploadedfile";
        String attachmentFileName = "data.dat";
        String crlf = "\r\n";
        String twoHyphens = "--";
        // The boundary declared in Content-Type must match the one written into the body.
        String boundary =  "*****";

        try {

            //set url
            URL url = new URL(postUrl);

            // Open a HTTP connection to the URL
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setUseCaches(false); // Don't use a Cached Copy
            httpUrlConnection.setDoOutput(true);

            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
            httpUrlConnection.setRequestProperty(
                    "Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream request = new DataOutputStream(
                    httpUrlConnection.getOutputStream());

            // The body written below is, in order: --*****\r\n, the Content-Disposition line
            // naming field uploadedfile and file data.dat, an empty line, the raw bytes, \r\n,
            // then --*****--\r\n. No per-part Content-Type is sent.
            request.writeBytes(twoHyphens + boundary + crlf);
            request.writeBytes("Content-Disposition: form-data; name=\"" +
                    attachmentName + "\";filename=\"" +
                    attachmentFileName + "\"" + crlf);
            request.writeBytes(crlf);

            request.write(zipped);

            request.writeBytes(crlf);
            request.writeBytes(twoHyphens + boundary +
                    twoHyphens + crlf);

            request.flush();
            // Closing the request finishes the upload. getInputStream then waits for the reply,
            // and an HTTP error status makes it throw an IOException, which ends as IO_ERROR.
            request.close();

            InputStream responseStream = new
                    BufferedInputStream(httpUrlConnection.getInputStream());

            BufferedReader responseStreamReader =
                    new BufferedReader(new InputStreamReader(responseStream));

            String line = "";
            StringBuilder stringBuilder = new StringBuilder();

            // readLine drops line breaks, so a multi-line JSON reply is joined into one line
            // before parsing.
            while ((line = responseStreamReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            responseStreamReader.close();

            String innerResponse = stringBuilder.toString();

            responseStream.close();
            httpUrlConnection.disconnect();
            // an empty response yields null
            ResponsePack rp = null;
            if (!ZTSPacket.isStrEmpty(innerResponse)) {
                rp = new Gson().fromJson(innerResponse, ResponsePack.class);
                // Any resultInternal the server's JSON carried is overwritten with OK.
                rp.resultInternal = ResponsePack.OK;
            }
            return rp;
        } catch (SocketTimeoutException ex) {
            ResponsePack rp = new ResponsePack();
            rp.resultInternal = ResponsePack.ERR_SOCKET_TIMEOUT;
            rp.resultData = Log.getStackTraceString(ex);
            ex.printStackTrace();
            return rp;
        } catch(JsonSyntaxException ex) {
            ResponsePack rp = new ResponsePack();
            rp.resultInternal = ResponsePack.ERR_JSON;
            rp.resultData = Log.getStackTraceString(ex);
            ex.printStackTrace();
            return rp;
        } catch(IOException ex) {
            ResponsePack rp = new ResponsePack();
            rp.resultInternal = ResponsePack.ERR_IO;
            rp.resultData = Log.getStackTraceString(ex);
            ex.printStackTrace();
            return rp;
        }
    }
    // -----------------
}
// ===============================================================================================
// httpGet - just download file or query
public static class httpGet extends AsyncTask<String, Void, ResponsePack> {
    Context context;
    String getUrl;
    OnHttpFinishedListener onHttpFinishedListener;
    // ---------------------------------------------------------------------------------------------
    public httpGet(Context ct, String url, OnHttpFinishedListener lsnr) {
        context = ct;
        getUrl = url;
        onHttpFinishedListener = lsnr;
    }
    // -----------------
    @Override
    protected void onPostExecute(final ResponsePack result) {
        // TO MAIN UI THREAD
        if (onHttpFinishedListener != null && ZTSHttp.isContextAlive(context))
            onHttpFinishedListener.OnHttpFinished(result);
    }
    // -----------------
    @Override
    protected ResponsePack doInBackground(String... params) {

        // execute must be given at least one argument, or reading params[0] throws. The request
        // itself uses only getUrl.
        final String getCommand = params[0];

        if (!ZTSPacket.isInternetConnected(context, false)) {
            Log.v("httpPostFileAttachment", "NO NET: ");
            ResponsePack rp = new ResponsePack();
            rp.resultInternal = ResponsePack.ERR_NO_NET;
            return rp;
        }

        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(getUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // No body is sent: with output on, Android's HttpURLConnection turns the GET into a POST.
            connection.setDoOutput(false);
            // The 10000 ms limit covers only connection setup; reading the reply keeps the default
            // read timeout.
            connection.setConnectTimeout(10000);
            connection.connect();

            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            StringBuilder stringBuilder = new StringBuilder();
            String inputLine = "";
            while ((inputLine = reader.readLine()) != null) {
                stringBuilder.append(inputLine);
            }

            // On success the pack holds the server's result and resultData. The exception thrown
            // for an empty body is caught by the JsonSyntaxException handler below, so that case
            // ends as JSON_ERROR.
            ResponsePack rp = new Gson().fromJson(stringBuilder.toString(), ResponsePack.class);
            // An empty body parses to null; it is no ResponsePack either.
            if (rp == null)
                throw new JsonSyntaxException("empty response");
            rp.resultInternal = ResponsePack.OK;
            return rp;
        } catch (SocketTimeoutException ex) {
            ResponsePack rp = new ResponsePack();
            rp.resultInternal = ResponsePack.ERR_SOCKET_TIMEOUT;
            rp.resultData = Log.getStackTraceString(ex);
            ex.printStackTrace();
            return rp;
        } catch(JsonSyntaxException ex) {
            ResponsePack rp = new ResponsePack();
            rp.resultInternal = ResponsePack.ERR_JSON;
            rp.resultData = Log.getStackTraceString(ex);
            ex.printStackTrace();
            return rp;
        } catch (IOException ex) {
            ResponsePack rp = new ResponsePack();
            rp.resultInternal = ResponsePack.ERR_IO;
            rp.resultData = Log.getStackTraceString(ex);
            ex.printStackTrace();
            return rp;
        } finally {
            // The finally block runs after every return, including those in the catch blocks, so
            // the reader and connection are released on each path. Close and disconnect failures
            // are ignored because the outcome is already decided.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {}
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }
    // -----------------
}
// ===============================================================================================

}
