/*
 * Shows the stored credit balance and links to raising credit, redeeming a discount code and the
 * transaction list. It also lets the user pick the default payment method: 1 means account credit
 * and any other stored value is shown as cash. When the "SERVICE" extra equals 7, the two method
 * rows are faded, disabled and left without click listeners. Picking a method runs
 * UpdateSettingTask, which sends "default_pay" to the server and, once that returns, saves the
 * choice in ProfileManager and redraws the check icons. The balance text is refreshed from
 * ProfileManager on every resume and after a credit-type discount code.
 */
package com.evberex.yuk.modules.finance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.SimpleResponse;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansTextView;
import com.evberex.yuk.widgets.MaterialIconTextView;

import java.text.NumberFormat;

public class CreditManagementActivity extends BaseActivity implements View.OnClickListener {
  private NumberFormat numberFormat;

  private ProfileManager profileManager;

  private IranSansTextView txtCredit;
  private MaterialIconTextView credit_select, cash_select;

  /**
   * Stays -1 when the extra is absent; 7 locks the payment choice both here and in the listener
   * setup below.
   */
  private int serviceType = -1;

  private void setupView() {
    txtCredit = findViewById(R.id.credit_txt_credit);
    credit_select = findViewById(R.id.credit_select);
    cash_select = findViewById(R.id.cash_select);

    // Any exception while reading the intent or greying the rows is logged under "ops", and setup
    // then goes on to attach the listeners.
    try {
      if (getIntent() != null) {

        serviceType = getIntent().getIntExtra("SERVICE", -1);

        if (serviceType == 7) {
          findViewById(R.id.creditLayout).setEnabled(false);
          findViewById(R.id.cashLayout).setEnabled(false);

          RelativeLayout creditLayout = findViewById(R.id.creditLayout);
          RelativeLayout cashLayout = findViewById(R.id.cashLayout);

          creditLayout.setAlpha(0.3f);
          cashLayout.setAlpha(0.3f);

          // Disabling a ViewGroup does not disable its children, so each child is switched off one
          // by one.
          for (int i = 0; i < creditLayout.getChildCount(); i++) {
            creditLayout.getChildAt(i).setEnabled(false);
          }
          for (int i = 0; i < cashLayout.getChildCount(); i++) {
            cashLayout.getChildAt(i).setEnabled(false);
          }

          credit_select.setTextColor(getResources().getColor(R.color.grey700));
          cash_select.setTextColor(getResources().getColor(R.color.grey700));
        }
      }
    } catch (Exception e) {

      Log.e("ops", e.toString());

    }


    // These four actions stay available whatever the service type.
    findViewById(R.id.credit_txt_back).setOnClickListener(this);
    findViewById(R.id.credit_ll_increase).setOnClickListener(this);
    findViewById(R.id.credit_ll_discount).setOnClickListener(this);
    findViewById(R.id.credit_ll_transactions).setOnClickListener(this);

    // Only an unlocked screen gets row listeners and shows the current choice. A stored value of 1
    // marks credit; anything else, for example 0 or 2, marks cash.
    if (serviceType != 7) {
      findViewById(R.id.creditLayout).setOnClickListener(this);
      findViewById(R.id.cashLayout).setOnClickListener(this);

      if (profileManager.getDefaultPay() == 1) { // Using Account Credit

        credit_select.setText(R.string.mi_check_circle);
        credit_select.setTextColor(getResources().getColor(R.color.green500));

        cash_select.setText(R.string.mi_checkbox_blank_circle_outline);
        cash_select.setTextColor(getResources().getColor(R.color.grey700));

      } else {

        cash_select.setText(R.string.mi_check_circle);
        cash_select.setTextColor(getResources().getColor(R.color.green500));

        credit_select.setText(R.string.mi_checkbox_blank_circle_outline);
        credit_select.setTextColor(getResources().getColor(R.color.grey700));

      }
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.credit_txt_back:
        onBackPressed();
        break;
      case R.id.credit_ll_increase:
        new IncreaseCreditDialog(this).show();
        break;
      case R.id.credit_ll_discount:
        // The subclass decides what a redeemed code does. A positive offer wins: for offer=20 and
        // credit=5000 only the "20…" message appears and the credit is not saved. Credit is stored
        // and shown only when offer is 0 or less, and when both are 0 nothing happens here.
        new DiscountCodeDialog(CreditManagementActivity.this) {
          @Override
          public void onCodeSubmit(int offer, int credit) {
            if (offer > 0) {
              CustomDialog dialog = new CustomDialog(CreditManagementActivity.this, null, offer + getString(R.string.offer_applied));
              dialog.setPositiveButton(getString(R.string.ok), new CustomDialog.DialogClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                  dialog.dismiss();
                }
              });
              dialog.show();
            } else if (credit > 0) {
              profileManager.saveCredit(credit);
              txtCredit.setText(getString(R.string.rial_with_value, numberFormat.format(profileManager.getCredit())));
            }
          }
        }.show();
        break;
      case R.id.credit_ll_transactions:
        startActivity(new Intent(this, TransactionsActivity.class));
        break;
      case R.id.creditLayout:
        // No request is sent if the tapped method is already the stored default.
        if (profileManager.getDefaultPay() != 1)
          new UpdateSettingTask(1).execute();
        break;
      case R.id.cashLayout:
        if (profileManager.getDefaultPay() != 2)
          new UpdateSettingTask(2).execute();
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_credit_management);
    // Uses the default locale's grouping, so 150000 is shown as "150,000" under an English locale.
    numberFormat = NumberFormat.getInstance();
    profileManager = new ProfileManager(this);
    setupView();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Re-reading the credit on every resume picks up changes made while another screen, such as
    // the transaction list or a payment page, was in front.
    if (txtCredit != null) {
      txtCredit.setText(getString(R.string.rial_with_value, numberFormat.format(profileManager.getCredit())));
    }
  }

  private class UpdateSettingTask extends AsyncTask<Object, Void, SimpleResponse> {
    private WebServices webServices;
    private CircularProgressDialog progressDialog;
    private String tag;
    /**
     * 1 selects account credit and 2 selects cash, matching the values checked in onClick.
     */
    private int defaultPay;

    private UpdateSettingTask(int defaultPay) {
      this.defaultPay = defaultPay;
    }

    @Override
    protected SimpleResponse doInBackground(Object... objects) {
      return webServices.updateSetting("default_pay", defaultPay);
    }

    @Override
    protected void onPostExecute(SimpleResponse response) {
      super.onPostExecute(response);
      progressDialog.dismiss();
      // The local default is changed only after the server call returns, and the icons are then
      // redrawn to match it.
      profileManager.saveDefaultPay(defaultPay);

      if (defaultPay == 1) {// credit
        credit_select.setText(R.string.mi_check_circle);
        credit_select.setTextColor(getResources().getColor(R.color.green500));

        cash_select.setText(R.string.mi_checkbox_blank_circle_outline);
        cash_select.setTextColor(getResources().getColor(R.color.grey700));
      } else {
        cash_select.setText(R.string.mi_check_circle);
        cash_select.setTextColor(getResources().getColor(R.color.green500));

        credit_select.setText(R.string.mi_checkbox_blank_circle_outline);
        credit_select.setTextColor(getResources().getColor(R.color.grey700));
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new CircularProgressDialog(CreditManagementActivity.this);
      progressDialog.show();
      webServices = new WebServices();
      // Retry here starts no new request, and exit closes the whole activity.
      new ConnectionManager(webServices, CreditManagementActivity.this, this) {
        @Override
        public void onRetrySelected() {
        }

        @Override
        public void onExitSelected() {
          finish();
        }

        @Override
        public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
          // The error dialog is shown only while the activity is still alive.
          if (!isFinishing()) {
            progressDialog.dismiss();
            dialog.show();
          }
        }

      };
    }
  }
}
