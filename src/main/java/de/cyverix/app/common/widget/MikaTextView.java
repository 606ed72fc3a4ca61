/*
 * AppCompatTextView subclass with no added behaviour; the constructor taking an AttributeSet lets
 * layout XML inflate it.
 */
package de.cyverix.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The app's text view. */
public class MikaTextView extends AppCompatTextView {
    public MikaTextView(Context context) {
        super(context);
    }

    public MikaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
