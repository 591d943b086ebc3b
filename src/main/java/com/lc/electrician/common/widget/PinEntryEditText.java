/*
 * Watches every text change and calls the listener when the text length equals maxLength.
 * maxLength is read from the layout's android:maxLength, with 4 as the default. The check runs on
 * each edit, so a code that is edited and brought back to full length fires the listener again.
 */
package com.lc.electrician.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text for a verification code. Once as many characters as android:maxLength allows are typed,
 * the listener receives the whole code.
 */
public class PinEntryEditText extends AppCompatEditText {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private int maxLength = 4;
    private OnPinEnteredListener onPinEnteredListener;

    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence str);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readMaxLength(attrs);
    }

    private void readMaxLength(AttributeSet attrs) {
        if (attrs != null) {
            // Without the attribute, the default of 4 stays.
            maxLength = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", maxLength);
        }
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        this.onPinEnteredListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The null listener check also covers calls made while the superclass constructor sets
        // initial text, before any listener can have been set.
        if (onPinEnteredListener != null && text != null && text.length() == maxLength) {
            onPinEnteredListener.onPinEntered(text);
        }
    }
}
