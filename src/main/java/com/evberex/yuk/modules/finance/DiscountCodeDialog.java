/*
 * An abstract dialog that checks a discount code with the server and hands the result to its
 * creator through onCodeSubmit. An empty field only shows a toast. Otherwise CheckCodeTask
 * captures the text, sends it, shows the server's message, passes the offer and credit values to
 * onCodeSubmit and closes the dialog. The activity passed to the constructor is used for toasts,
 * the progress spinner, the connection handler and the is-finishing check.
 */
package com.evberex.yuk.modules.finance;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.DiscountCodeResponse;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansEditText;

abstract class DiscountCodeDialog extends Dialog implements View.OnClickListener {

  private Activity activity;
  private IranSansEditText edtCode;

  DiscountCodeDialog(Activity activity) {
    super(activity, R.style.TransparentDialogTheme);
    this.activity = activity;
  }

  private void setupView() {
    edtCode = findViewById(R.id.discount_edt_code);
    findViewById(R.id.discount_btn_submit).setOnClickListener(this);
    findViewById(R.id.discount_ll_dismiss).setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.discount_btn_submit:

        // Only a completely empty field is refused; a code made of spaces is still sent.
        if (edtCode.length() == 0) {
          Toast.makeText(activity, R.string.you_have_not_entered_the_code, Toast.LENGTH_SHORT).show();
          break;
        }
        new CheckCodeTask().execute();
        break;
      case R.id.discount_ll_dismiss:
        dismiss();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_discount_code);
    setupView();
  }

  /**
   * Called on the UI thread from onPostExecute, before the dialog is dismissed, with the offer and
   * credit values taken from the server response.
   */
  public abstract void onCodeSubmit(int offer, int credit);

  private class CheckCodeTask extends AsyncTask<Object, Void, DiscountCodeResponse> {
    private WebServices webServices;
    private CircularProgressDialog progressDialog;

    private String code;

    @Override
    protected DiscountCodeResponse doInBackground(Object... objects) {
      return webServices.checkDiscountCode(code);
    }

    @Override
    protected void onPostExecute(DiscountCodeResponse discountCodeResponse) {
      super.onPostExecute(discountCodeResponse);
      progressDialog.dismiss();
      // The server's result message is shown as a toast before the caller reacts to the values.
      Toast.makeText(activity, discountCodeResponse.getResult_msg(), Toast.LENGTH_SHORT).show();
      onCodeSubmit(discountCodeResponse.getOffer(), discountCodeResponse.getCredit());
      dismiss();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new CircularProgressDialog(activity);
      progressDialog.show();
      // The code is captured on the UI thread, because doInBackground must not read the EditText.
      code = edtCode.getText().toString();
      webServices = new WebServices();
      // Retry starts a fresh task because an AsyncTask runs only once; exit closes just this
      // dialog and leaves the activity open.
      new ConnectionManager(webServices, activity, this) {
        @Override
        public void onRetrySelected() {
          new CheckCodeTask().execute();
        }

        @Override
        public void onExitSelected() {
          dismiss();
        }

        @Override
        public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
          if (!activity.isFinishing()) {
            progressDialog.dismiss();
            dialog.show();
          }
        }
      };
    }
  }
}
