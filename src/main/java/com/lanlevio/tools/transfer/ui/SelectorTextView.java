/*
 * A TextView subclass whose three constructors pass their arguments straight to TextView. It can
 * be built from code, from XML, or from XML with a default style attribute.
 */
package com.lanlevio.tools.transfer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class SelectorTextView extends TextView {
    public SelectorTextView(Context context) {
        super(context);
    }

    public SelectorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Touch handling is left entirely to TextView.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
