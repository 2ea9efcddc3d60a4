package com.evberex.yuk.data.server;

import com.evberex.yuk.App;
import com.evberex.yuk.utils.APIKeyGenerator;
import com.evberex.yuk.utils.CredentialManager;
import com.evberex.yuk.utils.LocaleHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Runs blocking OkHttp calls and must not run on the UI thread. Success returns the body; any
 * failure returns null after the listener has been told.
 */
class ServerConnection {

    static final MediaType PNG_MEDIA_TYPE = MediaType.parse("image/png");
    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private OnConnectionListener onConnectionListener;

    //Get result code from json response
    private int getResultCode(String jsonResponse) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            // A missing or non-numeric result_code gives 0, and so does a body that is not JSON;
            // both count as failure.
            return jsonObject.optInt("result_code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //Get result message from json response
    private String getResultMessage(String jsonResponse) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            return jsonObject.optString("result_msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only when the body does not parse. A missing key gives an empty string from
        // optString.
        return "Can't get result_msg";
    }

    //Get user session
    private String getSession() {
        return CredentialManager.getSession(App.getInstance().getApplicationContext());
    }

    //Get user session for those pages without session
    private String getTempSession() {
        return CredentialManager.getTempSession(App.getInstance().getApplicationContext());
    }

    //Send file to server
    String uploadFile(String url, String filePath, MediaType mediaType) {

        Response response;
        OkHttpClient requestClient;
        RequestBody requestBody;
        String responseBody = null;
        int responseCode = 0;
        Exception exception;
        String responseMessage = null;
        int resultCode = 0;
        String resultErrorMessage = null;

        try {

            // A new client is built for each upload, with 60-second timeouts against 30 seconds
            // for sendRequest.
            requestClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

            //Build multipart form data
            requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("filedata", String.valueOf(System.currentTimeMillis()), RequestBody.create(mediaType, new File(filePath)))
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .header("SESSION", getSession())
                    .post(requestBody)
                    .build();

            //Fire request to server
            response = requestClient.newCall(request).execute();

            //Get response code
            responseCode = response.code();
            //Get response message
            responseMessage = response.message();
            //If server response is not successful then throw exception
            if (!response.isSuccessful()) {
                // For a non-2xx status the body is never read, so resultCode stays 0 and the
                // exception has no message.
                throw new Exception();
            }
            //Get response body
            responseBody = response.body().string();
            //get result code from response body
            resultCode = getResultCode(responseBody);
            //get result message from response body
            resultErrorMessage = getResultMessage(responseBody);

            // Only a positive result_code is success. Zero and negatives throw with the whole body
            // as the message.
            if (resultCode > 0) {

                return responseBody;
            } else {

                throw new Exception(responseBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        }

        // Reached only on failure. exception is always set here, because every path through the
        // try that does not return throws.
        if (onConnectionListener != null)
            if (responseCode == HttpURLConnection.HTTP_OK) {
                onConnectionListener.onException(
                        exception,
                        responseCode,
                        responseMessage,
                        resultCode,
                        resultErrorMessage
                );
            } else {
                onConnectionListener.onException(
                        exception,
                        responseCode,
                        responseMessage,
                        0,
                        null
                );
            }

        // null tells the caller the request failed; error handling has already gone to the
        // listener.
        return null;
    }

    //Send request to server
  String sendRequest(String url, String action, boolean useKey, boolean useTempSession, boolean useSession, String requestParams) {

        Response response;
        OkHttpClient requestClient;
        String responseBody = null;
        int responseCode = 0;
        Exception exception;
        String responseMessage = null;
        int resultCode = 0;
        String resultErrorMessage = null;

        try {
            requestClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            Request.Builder requestBuilder = new Request.Builder();

            // Set header Language of response server base on user selected language
            requestBuilder.header("LAN", LocaleHelper.getInstance(App.getInstance().getApplicationContext()).getCurrentLanguage());
            //setup request action
            if (action != null) requestBuilder.header("ACTION", action);
            //setup request api key
            if (useKey) requestBuilder.header("KEY", APIKeyGenerator.getInstance().generate());
            //setup request tempSession
            if (useTempSession) requestBuilder.header("TEMPSESSION", getTempSession());
            //setup request session
            if (useSession) requestBuilder.header("SESSION", getSession());
            //setup request parameters
            if (requestParams != null) requestBuilder.post(RequestBody.create(JSON, requestParams));
            //setup request url
            requestBuilder.url(url);
            //Build request
            Request request = requestBuilder.build();
            //Fire request to server
            response = requestClient.newCall(request).execute();

            //Get response code
            responseCode = response.code();

            //Get response message
            responseMessage = response.message();

            //If server response is not successful then throw exception
            if (!response.isSuccessful()) {
                throw new Exception();
            }

            //Get response body
            responseBody = response.body().string();

            //get result code from response body
            resultCode = getResultCode(responseBody);

            //get result message from response body
            resultErrorMessage = getResultMessage(responseBody);

            if (resultCode > 0) {
                return responseBody;
            } else
                throw new Exception(responseBody); // Error result code

        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        }

        if (onConnectionListener != null) {
            if (responseCode == HttpURLConnection.HTTP_OK) {
                onConnectionListener.onException(exception, responseCode, responseMessage, resultCode, resultErrorMessage);
            } else {
                onConnectionListener.onException(exception, responseCode, responseMessage, 0, null);
            }
        }

        return null;
    }

    void setOnConnectionListener(OnConnectionListener onConnectionListener) {
        this.onConnectionListener = onConnectionListener;
    }

    interface OnConnectionListener {

        /**
         * Invoke this method when an exception occur
         *
         * @param exception          current exception
         * @param httpResponseCode   http response code, 0 if no response was received
         * @param httpErrorMessage   http response message
         * @param resultCode         result code returned from response, 0 if httpResponseCode is not 200
         * @param resultErrorMessage result message returned from response, null if httpResponseCode is not 200
         */
        void onException(Exception exception, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage);
    }

}
