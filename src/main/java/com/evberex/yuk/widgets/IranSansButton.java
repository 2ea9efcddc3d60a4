/*
 * A button whose font comes from a custom XML attribute: 1 selects Typefaces.IRAN_SANS and 2
 * selects IRAN_SANS_PERSIAN_NUMBER. A value of 0, a missing attribute or any other value keeps the
 * inherited font. No font is set in the layout editor or when the button is built in code without
 * attributes.
 */
package com.evberex.yuk.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.evberex.yuk.R;
import com.evberex.yuk.utils.Typefaces;

public class IranSansButton extends AppCompatButton {
    /**
     * These must match the attribute values declared for the IranSansButton styleable.
     */
    private final int IRAN_SANS = 1;
    private final int IRAN_SANS_FA_NUM = 2;

    public IranSansButton(Context context) {
        super(context);
        init(null);
    }

    public IranSansButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public IranSansButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (!isInEditMode() && attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.IranSansButton);
            // Reads the first attribute of the styleable; it is 0 when the layout omits it.
            int fontIndex = ta.getInt(0, 0);
            // Recycled once the int has been read; the array must not be used after this.
            ta.recycle();


            Typeface font;
            switch (fontIndex) {
                case IRAN_SANS:
                    font = Typefaces.IRAN_SANS;
                    break;
                case IRAN_SANS_FA_NUM:
                    font = Typefaces.IRAN_SANS_PERSIAN_NUMBER;
                    break;
                default:
                    return;
            }
            setTypeface(font);
        }
    }
}
