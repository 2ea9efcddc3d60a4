/*
 * On each edit it strips the commas, parses the digits as a long, formats them with grouping, and
 * writes the result back only when it differs.
 */
package com.evberex.yuk.widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Groups the digits of the watched field by thousands ("1,000,000") as they are typed. The
 * separator is always an ASCII ',', whatever the default locale, so trimCommaOfString undoes it.
 */
public class NumberTextWatcherForThousand implements TextWatcher {
    private EditText editText;

    public NumberTextWatcherForThousand(EditText editText) {
        this.editText = editText;
    }

    public static String trimCommaOfString(String string) {
        return string.replace(",", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = trimCommaOfString(s.toString());
        // An emptied field is left as it is.
        if (digits.length() == 0) {
            return;
        }
        String formatted;
        try {
            formatted = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(Long.parseLong(digits));
        } catch (NumberFormatException e) {
            return;
        }
        // Already formatted text, such as "1,000", is not set again, so the cursor stays where the
        // user put it.
        if (formatted.equals(s.toString())) {
            return;
        }
        // The watcher is detached so setText does not trigger afterTextChanged again. The cursor
        // then goes to the end, because replacing the text moves it.
        editText.removeTextChangedListener(this);
        editText.setText(formatted);
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(this);
    }
}
