/*
 * Turns connection failures reported by a web-service object into a ready-made error dialog and
 * hands both to a subclass. The constructor registers the instance as that object's connection
 * listener. When onException fires, handling moves to the activity's UI thread, the given
 * AsyncTask is cancelled, and the failure is sorted into one of six cases: offline, timeout,
 * server result error, client error, server error or unknown. Each case picks a message, a title
 * and which of the retry and exit buttons to offer. Button clicks route to the abstract retry and
 * exit callbacks, and showing the dialog is left to onError.
 */
package com.evberex.yuk.data.server;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.evberex.yuk.R;
import com.evberex.yuk.modules.account.LoginActivity;
import com.evberex.yuk.utils.CredentialManager;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.widgets.CustomDialog;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Parent class for handling connection errors
 */
public abstract class ConnectionManager implements ServerConnection.OnConnectionListener {

    private Activity activity;
    /**
     * May be null. When it is set, it is cancelled with interruption before any dialog is built,
     * so the task reports cancellation instead of a normal result.
     */
    private AsyncTask task;

    protected ConnectionManager(WebServices webServices, Activity activity, AsyncTask task) {
        this.activity = activity;
        this.task = task;
        // Registration happens in the constructor, so a subclass instance starts listening as soon
        // as it is created.
        webServices.setOnConnectionListener(this);
    }

    /**
     * Receives the dialog unshown along with the raw failure data. errorMsg arrives in the
     * resultErrorMessage slot, so outside the 200 case it holds the local message, not a server
     * text.
     */
    public abstract void onError(Exception exception, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog customDialog);

    @Override
    public void onException(final Exception exception, final int httpResponseCode, final String httpErrorMessage, final int resultCode, final String resultErrorMessage) {
        // Dialogs and activity navigation must run on the main thread, so all handling is posted
        // there whatever thread reported the failure.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Cancel AsyncTask
                if (task != null) {
                    task.cancel(true);
                }

                CustomDialog customDialog;
                String errorMsg;

                // These exceptions are checked before the HTTP code because in these cases no
                // response was received and the code passed in is 0.
                if (exception instanceof UnknownHostException) {

                    // User is offline
                    errorMsg = getString(R.string.user_is_offline);
                    customDialog = makeDialog("خطای اتصال", errorMsg, true, true);
                    customDialog.setIcon(R.string.mi_cloud_off_outline);

                } else if (exception instanceof SocketTimeoutException) {

                    // Socket timeout
                    errorMsg = getString(R.string.socket_timeout);
                    customDialog = makeDialog("خطای اتصال", errorMsg, true, true);
                    customDialog.setIcon(R.string.mi_cloud_off_outline);

                } else {


                    // A 200 code here means the HTTP call succeeded but the body's result_code was
                    // zero or below, so the server's own message is shown with only an exit
                    // button.
                    if (httpResponseCode == HttpURLConnection.HTTP_OK) {

                        // Error result returned by server
                        if (resultCode == -2)

                        {
                            CredentialManager.deleteCredential(activity.getApplicationContext());
                            new ProfileManager(activity.getApplicationContext()).deleteProfileData();
                            activity.startActivity(new Intent(activity, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            activity.finish();
                        }

                        errorMsg = resultErrorMessage;
                        customDialog = makeDialog("خطای " + resultCode, errorMsg, false, true);

                    } else if (httpResponseCode >= 400 && httpResponseCode < 500) {

                        // Client error
                        errorMsg = getString(R.string.client_problem);
                        customDialog = makeDialog("خطای " + httpResponseCode, errorMsg, false, true);

                    } else if (httpResponseCode >= 500 && httpResponseCode < 600) {

                        // Server error
                        errorMsg = getString(R.string.server_problem);
                        customDialog = makeDialog("خطای " + httpResponseCode, errorMsg, true, true);

                    } else {

                        // UnKnown error
                        errorMsg = getString(R.string.unknown_problem);
                        customDialog = makeDialog(
                                "خطای نامعلوم",
                                "خطایی در ارتباط شما ایجاد شده است. لطفا دوباره سعی کنید",
                                true,
                                true
                        );

                    }

                }

                onError(
                        exception,
                        httpResponseCode,
                        httpErrorMessage,
                        resultCode,
                        errorMsg,
                        customDialog);
            }
        });
    }

    // Retry request
    public abstract void onRetrySelected();

    // Exit selected in the error dialog
    public abstract void onExitSelected();

    private String getString(int resId) {
        return activity.getString(resId);
    }

    private CustomDialog makeDialog(String dialogTitle, String message, boolean retryButton, boolean exitButton) {

        CustomDialog customDialog = new CustomDialog(
                activity,
                dialogTitle,
                message
        );
        // Every call here passes true for the exit button, so each dialog offers at least exit,
        // and with cancelling off it is left through its buttons.
        customDialog.setCancelable(false);

        if (retryButton) {
            customDialog.setPositiveButton(getString(R.string.retry), new CustomDialog.DialogClickListener() {
                @Override
                public void onClick(CustomDialog customDialog) {
                    // Dismisses the dialog first, then runs the subclass callback, so any dialog a
                    // retry leads to replaces this one rather than appearing over it.
                    customDialog.dismiss();
                    onRetrySelected();
                }
            });
        }

        if (exitButton) {
            customDialog.setNegativeButton(getString(R.string.exit), new CustomDialog.DialogClickListener() {
                @Override
                public void onClick(CustomDialog customDialog) {
                    customDialog.dismiss();
                    onExitSelected();
                }
            });
        }

        return customDialog;
    }
}
