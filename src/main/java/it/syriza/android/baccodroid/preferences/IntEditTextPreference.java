/*
 * Stores this edit-text preference as an int rather than a String. Text is turned into an int on
 * save and back into text on load, so the same key can be read elsewhere with getInt.
 */
package it.syriza.android.baccodroid.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

public class IntEditTextPreference extends EditTextPreference {

    public IntEditTextPreference(Context context) {
        super(context);
    }

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected String getPersistedString(final String defaultReturnValue) {
        // The caller's String default has to become an int before getPersistedInt can use it as a
        // fallback.
        int defaultValue;
        try {
            defaultValue = Integer.parseInt(defaultReturnValue);
        } catch (NumberFormatException e) {
            // A null or non-numeric default makes parseInt throw, so -1 is used instead.
            defaultValue = -1;
        }
        return String.valueOf(getPersistedInt(defaultValue));
    }

    @Override
    protected boolean persistString(final String value) {
        // The text is parsed and unboxed, so persistInt writes an int entry, not a String one.
        return persistInt(Integer.valueOf(value));
    }
}
