/*
 * Builds an alert from the title and message given to newInstance. newInstance stores them in the
 * fragment's arguments Bundle under "title" and "message", and onCreateDialog reads them back from
 * there each time it builds the dialog, so they are still there when the fragment is recreated.
 */
package it.syriza.android.baccodroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Alert with a title, a message and one OK button that only closes it.
 */
public class CustomOKAlertDialogFragment extends AppCompatDialogFragment {

	public static CustomOKAlertDialogFragment newInstance(String pOKAlertDialogTitle, String pOKAlertDialogMessage) {

		CustomOKAlertDialogFragment customOKAlertDialogFragment = new CustomOKAlertDialogFragment();

		Bundle args = new Bundle();
		args.putString("title", pOKAlertDialogTitle);
		args.putString("message", pOKAlertDialogMessage);
		customOKAlertDialogFragment.setArguments(args);

		return customOKAlertDialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getActivity() is the activity the fragment is attached to, which is the case while
		// onCreateDialog runs.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getArguments().getString("title"));
		builder.setMessage(getArguments().getString("message"));
		// With a null listener, pressing the button runs no code of this class.
		builder.setPositiveButton(getString(android.R.string.ok), null);

		return builder.create();
	}

}
