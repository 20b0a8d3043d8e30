/*
 * Runs one GET or POST per InternetRequest task off the main thread with HttpURLConnection and
 * reports the body or a failure text to an OnInternetResponseListener. The caller builds the task,
 * sets the listener, then executes it. onPreExecute checks connectivity and may show a blocking
 * progress dialog, doInBackground fills Response and ResponseCode, and onPostExecute or
 * onCancelled dismisses the dialog and reports on the main thread. An empty Response counts as
 * failure. InternetRequest is a non-static inner class, so it can only be created through an
 * InternetRequests instance.
 */
package com.solsavan.shivamadvisory.internet;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.solsavan.shivamadvisory.interfaces.OnInternetResponseListener;
import com.solsavan.shivamadvisory.messages.Messages;
import com.solsavan.shivamadvisory.models.FirebaseAnalyticsModel;
import com.solsavan.shivamadvisory.utils.InternetStatus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Note: Runs HTTP requests in the background and reports the result
 *
 * @see OnInternetResponseListener
 */
public class InternetRequests extends AppCompatActivity {

    public class InternetRequest extends AsyncTask<String, Void, Void> {

        /**
         * Stays null if building it throws in the constructor, which is why each use checks for
         * null.
         */
        ProgressDialog mProgressDialog;
        Context mContext;
        /**
         * Response starts empty and is set only after a full read, so any failure leaves it empty
         * and onPostExecute reports an error.
         */
        String RequestUrl, JSONParams, Response = "";
        /**
         * ResponseCode starts at 200 and changes only once the server answers; for example, a
         * timeout before any reply is reported with 200. A RequestType other than 0 or 1 sends
         * nothing and ends in onError.
         */
        int RequestType, ResponseCode = 200;
        /**
         * 30 * 1000 = 30000 milliseconds, used for both the connect and the read timeout.
         */
        int TIMEOUT = 30 * 1000;
        /**
         * The isJSON field only decides whether error messages show JSONParams or mapParams;
         * hasHeaders controls both sending mapHeaders and printing them.
         */
        boolean isShowDialog, isJSON, hasHeaders;
        /**
         * Set once setError has reached the listener, so a cancellation does not report again.
         */
        boolean isErrorReported;
        HashMap<String, Object> mapHeaders;
        HashMap<String, Object> mapParams;

        OnInternetResponseListener mListener;

        /**
         * Only stores the arguments and builds the dialog; no network work starts until the task
         * is executed. The dialog ignores back presses and outside touches, so it stays up until
         * onPostExecute or onCancelled dismisses it.
         */
        public InternetRequest(Context context, boolean isShowDialog, int RequestType, String URL, String JSONParams, boolean isJSON, HashMap<String, Object> mapHeaders, HashMap<String, Object> mapParams, boolean hasHeaders) {
            mContext = context;
            this.isShowDialog = isShowDialog;
            this.RequestType = RequestType;
            RequestUrl = URL;
            this.JSONParams = JSONParams;
            this.isJSON = isJSON;
            this.mapHeaders = mapHeaders;
            this.mapParams = mapParams;
            this.hasHeaders = hasHeaders;
            try {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setMessage("Please wait while processing...");
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setCancelable(false);
            } catch (Exception e) {
                e.printStackTrace();
                this.cancel(true);
                this.setError(e.getMessage());
                ApplicationAnalytics.sendAnalyticsToFirebase(mContext, new FirebaseAnalyticsModel("Error: on InternetRequest", "Constructor", "Progressbar Error"));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Connectivity is checked on the main thread before any connection is opened, and
                // the dialog is shown only when it was requested.
                if (InternetStatus.isConnectingToInternet(mContext)) {
                    if (isShowDialog && mProgressDialog != null) {
                        mProgressDialog.show();
                    }
                } else {
                    // Cancelling here means doInBackground never runs. The listener gets
                    // setError's -1, and onCancelled reports nothing more.
                    try {
                        this.cancel(true);
                        Messages.showDialog(mContext, "No Internet", "Please check your internet connection!.");
                        setError("No Internet Connection");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        setError(ex.getMessage());
                        ApplicationAnalytics.sendAnalyticsToFirebase(mContext, new FirebaseAnalyticsModel("Error: on InternetRequest", "preExecute", "On no internet access"));

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                this.cancel(true);
                setError(e.getMessage());
            }
        }

        /**
         * Uses code -1 so local failures differ from HTTP status codes; with no listener set,
         * nothing is reported and isErrorReported stays false.
         */
        private void setError(String message) {
            if (mListener != null) {
                mListener.onError(-1, message);
                isErrorReported = true;
            }
        }

        /**
         * A failed request leaves Response empty, so onPostExecute reports onError on the main
         * thread.
         */
        @Override
        protected Void doInBackground(String... strings) {
            // 0 = GET, 1 = POST
            switch (RequestType) {
                // GETMethod gets isJSON false, so it writes no body and JSONParams is not sent;
                // the request goes to RequestUrl as given.
                case 0:
                    try {
                        // For a 404 reply, GETMethod stores 404 in ResponseCode and then
                        // getInputStream throws, so Response stays empty and onPostExecute calls
                        // onError with 404.
                        Response = readIt(GETMethod(RequestUrl, JSONParams, true, false));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case 1:
                    try {
                        // POSTMethod gets isJSON false, so mapParams is sent form-encoded and
                        // JSONParams is not written; mapParams must then be non-null.
                        Response = readIt(POSTMethod(RequestUrl, JSONParams, mapHeaders, hasHeaders, mapParams, false));
                    } catch (IOException e) {
                        ApplicationAnalytics.sendAnalyticsToFirebase(mContext, new FirebaseAnalyticsModel("Error: on InternetRequest", "Constructor", "On Post Method Request"));
                        e.printStackTrace();
                    }

                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog is dismissed before the listener runs, whether the result is a body or an
            // error.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            Messages.debugOnLog("Response_for", Response);
            // TextUtils.isEmpty treats null and empty alike, so a 200 reply with an empty body
            // also goes to onError.
            if (!TextUtils.isEmpty(Response)) {
                if (mListener != null) {
                    mListener.onResponse(ResponseCode, Response);
                }
            } else {
                if (mListener != null) {
                    // The message lists the URL, headers, params, body and code; with hasHeaders
                    // false or isJSON true, the matching map is not touched.
                    mListener.onError(ResponseCode, "Get Error Response From URL : " + RequestUrl + "\nRequested Headers : " + (hasHeaders ? mapHeaders.toString() : " No Headers ") +
                            "\nRequested Params : " + (isJSON ? JSONParams : mapParams.toString()) +
                            "\n Get Response : " + Response + "\n Response Code: " + ResponseCode);
                }
            }
        }

        @Override
        protected void onCancelled(Void aVoid) {
            // The parent's onCancelled(Void) calls onCancelled(), which would report the error a
            // second time, so it is not called here.

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (mListener != null && !isErrorReported) {
                mListener.onError(ResponseCode, "Get Error Response From URL : " + RequestUrl + "\nRequested Headers : " + (hasHeaders ? mapHeaders.toString() : " No Headers ") +
                        "\nRequested Params : " + (isJSON ? JSONParams : mapParams.toString()) +
                        "\n Get Response : " + Response + "\n Response Code: " + ResponseCode);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (mListener != null) {
                mListener.onError(ResponseCode, "Get Error Response From URL : " + RequestUrl + "\nRequested Headers : " + (hasHeaders ? mapHeaders.toString() : " No Headers ") +
                        "\nRequested Params : " + (isJSON ? JSONParams : mapParams.toString()) +
                        "\n Get Response : " + Response + "\n Response Code: " + ResponseCode);
            }
        }

        /**
         * Call this before execute; with no listener, every result is dropped.
         */
        public void setOnInternetResponseListener(OnInternetResponseListener listener) {
            mListener = listener;
        }

        /**
         * Has an effect only if called before onPreExecute runs.
         */
        public void setShowDialog(boolean showDialog) {
            isShowDialog = showDialog;
        }

        /**
         * Sets 30-second timeouts and a JSON content type, then returns the body stream.
         * getResponseCode runs before getInputStream, so ResponseCode holds the status even when
         * getInputStream then throws for a 4xx or 5xx reply.
         */
        private InputStream GETMethod(String getUrl, String params, boolean isParams, boolean isJSON) throws IOException {
            URL url = new URL(getUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIMEOUT); /*milliseconds*/
            conn.setConnectTimeout(TIMEOUT); /*milliseconds*/
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoInput(true);

            // A body goes out only when isParams and isJSON are both true and params is non-null.
            if (isParams && isJSON) {
                conn.setDoOutput(true);
                if (params != null) {
                    byte[] outputInBytes = params.getBytes("UTF-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(outputInBytes);
                    os.close();
                }
            }

            // If getOutputStream has already connected, this call does nothing.
            conn.connect();
            ResponseCode = conn.getResponseCode();
            return conn.getInputStream();
        }

        private InputStream POSTMethod(String PostURL, String JSONparams, HashMap<String, Object> mapHeaders, boolean hasHeaders, HashMap<String, Object> mapParams, boolean isJSON) throws IOException {
            URL url = new URL(PostURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIMEOUT); /*milliseconds*/
            conn.setConnectTimeout(TIMEOUT); /*milliseconds*/
            conn.setRequestMethod("POST");
            // Headers must be set before the output stream is opened, since HttpURLConnection
            // refuses request properties once connected. Each value is turned into text with
            // String.valueOf, so Integer 5 becomes "5".
            if (hasHeaders) {
                for (String mapKey : mapHeaders.keySet()) {
                    conn.setRequestProperty(mapKey, String.valueOf(mapHeaders.get(mapKey)));
                }
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Only the JSON branch sets a Content-Type; the form branch sends without setting one.
            if (isJSON) {
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                if (JSONparams != null) {
                    byte[] outputInBytes = JSONparams.getBytes("UTF-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(outputInBytes);
                    os.close();
                }
            } else {
                // Builds "key=value&" pairs in HashMap order, which is unspecified. For example,
                // {a=1, b=2} gives "a=1&b=2&". Keys and values are URL-encoded, so {a="x&y"}
                // gives "a=x%26y&".
                String string = "";
                for (String mapKey : mapParams.keySet()) {
                    string += URLEncoder.encode(mapKey, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(mapParams.get(mapKey)), "UTF-8") + "&";
                }
                // The logged copy drops the trailing "&", but the body sent keeps it, so {a=1}
                // goes out as "a=1&".
                if (!string.isEmpty()) {
                    Messages.debugOnLog("request_params", string.substring(0, string.length() - 1));
                }
                // With an empty mapParams, an empty body is still written.
                if (string != null) {
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(string);
                    writer.flush();
                    writer.close();
                    os.close();
                }
            }
            conn.connect();
            // As in GETMethod, the code is stored before getInputStream can throw on an error
            // status.
            ResponseCode = conn.getResponseCode();
            return conn.getInputStream();
        }

        /**
         * Sends a PUT with a JSON body only when isParams and isJSON are both true and JSONparams
         * is non-null; otherwise the request has no body. Status handling matches GETMethod.
         */
        private InputStream PUTMethod(String PostURL, String JSONparams, boolean isParams, boolean isJSON) throws IOException {
            URL url = new URL(PostURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIMEOUT); /*milliseconds*/
            conn.setConnectTimeout(TIMEOUT); /*milliseconds*/
            conn.setRequestMethod("PUT");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoInput(true);

            if (isParams && isJSON) {
                if (JSONparams != null) {
                    byte[] outputInBytes = JSONparams.getBytes("UTF-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(outputInBytes);
                    os.close();
                }
            }
            conn.connect();
            ResponseCode = conn.getResponseCode();
            return conn.getInputStream();
        }

        /**
         * Reads the body line by line and joins the lines without separators, since readLine drops
         * line endings, so "a\nb" becomes "ab". Bytes are decoded with the platform default
         * charset.
         */
        private String readIt(InputStream stream) throws IOException {
            StringBuilder builder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));

            try {
                String line = bufferedReader.readLine();

                while (line != null) {
                    builder.append(line);
                    line = bufferedReader.readLine();
                }
            } finally {
                // Closed on a read error too, which also closes the stream
                bufferedReader.close();
            }
            return builder.toString();
        }
    }

}
