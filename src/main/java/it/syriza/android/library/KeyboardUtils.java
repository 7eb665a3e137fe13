/*
 * Static helpers that hide or show the soft keyboard for a given EditText through the input method
 * service; both do nothing when the EditText is null.
 */
package it.syriza.android.library;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void hideKeyboard(Context context, EditText et) {
        InputMethodManager keyboard = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (et != null) {
            // Uses the field's window token, so it hides the keyboard for the window that holds
            // that field.
            keyboard.hideSoftInputFromWindow(et.getWindowToken(), 0);

            // poi levi il focus all'EditText
            et.clearFocus();
        }
    }

    public static void showKeyboard(Context context, EditText et) {
        InputMethodManager keyboard = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (et != null) {
            keyboard.showSoftInput(et, 0);
        }
    }
}
