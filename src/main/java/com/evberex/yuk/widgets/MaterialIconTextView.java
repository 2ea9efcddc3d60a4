/*
 * A text view that sets the shared icon font in each of its three constructors. This holds whether
 * it comes from a layout or is created in code.
 */
package com.evberex.yuk.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.evberex.yuk.utils.Typefaces;

/**
 * Draws its text, an R.string.mi_* glyph, in the material icon font.
 */
public class MaterialIconTextView extends AppCompatTextView {

    public MaterialIconTextView(Context context) {
        super(context);
        init();
    }

    public MaterialIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Skips the font in the layout editor's preview, which runs the view in edit mode.
        if (!isInEditMode()) {
            setTypeface(Typefaces.MATERIAL_ICON);
        }
    }
}
