/*
 * Shows the outcome of a payment that returns to the app as a view deep link. onCreate removes the
 * fixed URL prefix from the intent's data string and splits the rest on "/" into params. It then
 * binds the views in setupView and fills them in setData, so setData relies on both steps having
 * run first. The path segments are positional: 0 status flag, 1 message, 2 tracking number, 3
 * factor number, 4 amount, 5 credit, 6 bank and 7 time. The credit segment is also saved through
 * ProfileManager, and both buttons simply go back.
 */
package com.evberex.yuk.modules.finance;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.IranSansTextView;
import com.evberex.yuk.widgets.MaterialIconTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.NumberFormat;

public class PaymentResultActivity extends BaseActivity implements View.OnClickListener {

    private MaterialIconTextView txtIcon;
    private IranSansTextView txtResult;
    private IranSansTextView txtMessage;
    private IranSansTextView txtTrackingNumber;
    private IranSansTextView txtFactorNumber;
    private IranSansTextView txtAmount;
    private IranSansTextView txtBank;
    private IranSansTextView txtTime;
    private IranSansTextView txtCredit;

    /**
     * Path segments of the deep link in fixed order; setData reads indexes 0 to 7, so eight
     * segments are expected.
     */
    private String[] params;
    private ProfileManager profileManager;
    private NumberFormat numberFormat;

    private void setData() {
        // "1" shows the green success icon and "-1" the red failure icon; any other flag leaves
        // the icon and result text as the layout defines them.
        if (params[0].equals("1")) {
            txtIcon.setText(getString(R.string.mi_checkbox_marked_circle_outline));
            txtIcon.setTextColor(ContextCompat.getColor(this, R.color.lightGreen600));
            txtResult.setText(R.string.successful);
        } else if (params[0].equals("-1")) {
            txtIcon.setText(getString(R.string.mi_close_circle_outline));
            txtIcon.setTextColor(ContextCompat.getColor(this, R.color.red400));
            txtResult.setText(R.string.unsuccessful);
        }

        // Only the message, bank and time segments are URL-encoded text, so only they are decoded;
        // UTF-8 is a charset every Java platform must support, so the catch exists for the checked
        // exception.
        try {
            txtMessage.setText(URLDecoder.decode(params[1], "UTF-8"));
            txtBank.setText(URLDecoder.decode(params[6], "UTF-8"));
            txtTime.setText(URLDecoder.decode(params[7], "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        txtTrackingNumber.setText(params[2]);
        txtFactorNumber.setText(params[3]);
        // The amount is parsed as an int and grouped by the default locale, e.g. "150000" becomes
        // "150,000" in an English locale before it is put into the rial string.
        txtAmount.setText(getString(R.string.rial_with_value, numberFormat.format(Integer.parseInt(params[4]))));
        txtCredit.setText(getString(R.string.rial_with_value, numberFormat.format(Integer.parseInt(params[5]))));
        // The credit reported by the payment becomes the stored profile credit, so screens reading
        // ProfileManager see the new balance.
        profileManager.saveCredit(Integer.parseInt(params[5]));
    }

    private void setupView() {
        txtIcon = (MaterialIconTextView) findViewById(R.id.pay_result_txt_icon);
        txtResult = (IranSansTextView) findViewById(R.id.pay_result_txt_result);
        txtMessage = (IranSansTextView) findViewById(R.id.pay_result_txt_message);
        txtTrackingNumber = (IranSansTextView) findViewById(R.id.pay_result_txt_tracking_number);
        txtFactorNumber = (IranSansTextView) findViewById(R.id.pay_result_txt_factor_number);
        txtAmount = (IranSansTextView) findViewById(R.id.pay_result_txt_amount);
        txtBank = (IranSansTextView) findViewById(R.id.pay_result_txt_bank);
        txtTime = (IranSansTextView) findViewById(R.id.pay_result_txt_time);
        txtCredit = (IranSansTextView) findViewById(R.id.pay_result_txt_credit);

        findViewById(R.id.pay_result_btn_submit).setOnClickListener(this);
        findViewById(R.id.pay_result_txt_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the submit button and the back text return to the previous screen.
        switch (v.getId()) {
            case R.id.pay_result_btn_submit:
            case R.id.pay_result_txt_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result);

        Intent intent = getIntent();
        String deepUrl = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (deepUrl != null) {
                Log.e("data", deepUrl);
                // For a data string made of the prefix followed by
                // "1/ok/123/456/150000/20000/bank/time", this yields the eight segments setData
                // reads.
                params = deepUrl.replace("examplepay://shop.example/pay/", "").split("/");
            }
        }

        // Created before setData, which formats amounts with numberFormat and saves credit through
        // profileManager.
        profileManager = new ProfileManager(this);
        numberFormat = NumberFormat.getInstance();

        setupView();
        setData();
    }
}
