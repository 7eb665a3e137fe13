/*
 * Dialog fragment base that is non-cancelable from construction on, which subclasses inherit
 * through this package-private constructor.
 */
package it.syriza.android.baccodroid.dialog;

import androidx.appcompat.app.AppCompatDialogFragment;

public class DialogFragmentBackDisabled extends AppCompatDialogFragment {

    DialogFragmentBackDisabled()
    {
        this.setCancelable(false); //disables back button!
    }
}
