/*
 * Confirms a chosen credit amount and sends the user to the payment page returned by the server.
 * The amount is formatted with the default locale and shown in the rial text. Submit runs
 * IncreaseCreditTask, which requests a link for that amount. That task closes the parent
 * IncreaseCreditDialog, opens the link in a Custom Tab (or through an ACTION_VIEW intent if
 * CustomTabActivityHelper falls back) and then closes this dialog.
 */
package com.evberex.yuk.modules.finance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.IncreaseCreditResponse;
import com.evberex.yuk.utils.custom_tabs.CustomTabActivityHelper;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansTextView;

import java.text.NumberFormat;

class IncreaseCreditConfirmDialog extends Dialog implements View.OnClickListener {
  private NumberFormat numberFormat;

  /**
   * The parent amount dialog is kept so both dialogs can be closed together once the payment link
   * arrives.
   */
  private IncreaseCreditDialog increaseDialog;
  private Activity activity;

  private int amount;

  IncreaseCreditConfirmDialog(Activity activity, IncreaseCreditDialog increaseDialog, int amount) {
    super(activity, R.style.TransparentDialogTheme);
    this.activity = activity;
    this.increaseDialog = increaseDialog;
    this.amount = amount;
  }

  /**
   * Builds a Custom Tab that shows the page title, has instant apps off and uses the app's primary
   * colours. The fallback opens the URI with a plain ACTION_VIEW intent.
   */
  private void openBrowser(String url) {

    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

    builder.setShowTitle(true);
    builder.setInstantAppsEnabled(false);

    builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    builder.setSecondaryToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));

    CustomTabsIntent customTabsIntent = builder.build();

    // It is started through the host activity, not the dialog, so opening still works as this
    // dialog closes.
    CustomTabActivityHelper.openCustomTab(activity,
        customTabsIntent, Uri.parse(url), new CustomTabActivityHelper.CustomTabFallback() {
          @Override
          public void openUri(Activity activity, Uri uri) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
          }
        });
  }

  private void setupView() {
    ((IranSansTextView) findViewById(R.id.increase_credit_confirm_txt_amount))
        .setText(activity.getString(R.string.amount_rial_with_value, numberFormat.format(amount)));

    findViewById(R.id.increase_credit_confirm_btn_submit).setOnClickListener(this);
    findViewById(R.id.increase_credit_confirm_ll_dismiss).setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.increase_credit_confirm_btn_submit:
        new IncreaseCreditTask().execute();
        break;
      case R.id.increase_credit_confirm_ll_dismiss:
        dismiss();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_increase_credit_confirm);
    // Created before setupView, which uses it to format the amount, for example 50000 shown as
    // "50,000" under an English locale.
    numberFormat = NumberFormat.getInstance();
    setupView();
  }

  private class IncreaseCreditTask extends AsyncTask<Object, Void, IncreaseCreditResponse> {
    private WebServices webServices;
    private CircularProgressDialog progressDialog;

    @Override
    protected IncreaseCreditResponse doInBackground(Object... objects) {
      // Sends the amount held since construction; the value cannot be changed inside this dialog.
      return webServices.increaseCredit(amount);
    }

    @Override
    protected void onPostExecute(IncreaseCreditResponse response) {
      super.onPostExecute(response);
      // The parent dialog and the spinner close first, the browser opens next, and this dialog
      // closes last.
      increaseDialog.dismiss();
      progressDialog.dismiss();
      openBrowser(response.getLink());
      dismiss();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new CircularProgressDialog(activity);
      progressDialog.show();
      webServices = new WebServices();
      // Retry sends a new request with a fresh task, because one AsyncTask runs only once; exit
      // leaves both dialogs open.
      new ConnectionManager(webServices, activity, this) {
        @Override
        public void onRetrySelected() {
          new IncreaseCreditTask().execute();
        }

        @Override
        public void onExitSelected() {
        }

        @Override
        public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
          // The error dialog is shown only if the host activity is not closing.
          if (!activity.isFinishing()) {
            progressDialog.dismiss();
            dialog.show();
          }
        }
      };
    }
  }
}
