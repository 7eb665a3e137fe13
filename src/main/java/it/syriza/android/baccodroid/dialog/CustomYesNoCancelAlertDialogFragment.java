/*
 * Yes/No/Cancel alert dialog whose title, message, id, visible buttons and options bundle are
 * stored as fragment arguments, so they survive recreation. newInstance packs the arguments, and
 * onCreateDialog unpacks them to build an AlertDialog with only the requested buttons. Each button
 * reports the dialog id to the host activity, which must implement the listener checked in
 * onAttach; Yes also passes back the options bundle.
 */
package it.syriza.android.baccodroid.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import it.syriza.android.baccodroid.R;

public class CustomYesNoCancelAlertDialogFragment extends AppCompatDialogFragment {

	/**
	 * The id tells the host which dialog answered when it shows more than one.
	 */
	public interface OnYesNoCancelAlertDialogListener {
		public void OnYesNoCancelAlertDialog_YesClick(int customYesCancelAlertDialogId, Bundle customOptions);
		public void OnYesNoCancelAlertDialog_NoClick(int customYesCancelAlertDialogId);
		public void OnYesNoCancelAlertDialog_CancelClick(int customYesCancelAlertDialogId);
	}
	
	private OnYesNoCancelAlertDialogListener mCallback;
	
	public static CustomYesNoCancelAlertDialogFragment newInstance(String pyesNoCancelAlertDialogTitle,
																   String pyesNoCancelAlertDialogMessage,
																   int pyesNoCancelAlertDialogId,
																   boolean bshowYes, 
																   boolean bshowNo,
																   boolean bshowCancel,
																   Bundle  pOptions) {
		
		CustomYesNoCancelAlertDialogFragment customYesNoCancelAlertDialogFragment = new CustomYesNoCancelAlertDialogFragment();
	
		Bundle args = new Bundle();
		args.putString("title", pyesNoCancelAlertDialogTitle);
		args.putString("message", pyesNoCancelAlertDialogMessage);
		args.putInt("id", pyesNoCancelAlertDialogId);
		// The booleans are stored as 1 or 0 and read back by comparing with 1.
		args.putInt("showYes", bshowYes ? 1 : 0);
		args.putInt("showNo", bshowNo ? 1 : 0);
		args.putInt("showCancel", bshowCancel ? 1 : 0);
		// May be null; it is handed back only by the Yes callback.
		args.putBundle("opt", pOptions);
		customYesNoCancelAlertDialogFragment.setArguments(args);
	
		return customYesNoCancelAlertDialogFragment;		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The host must implement the listener, or attaching fails with a message naming the
			// interface.
			mCallback = (OnYesNoCancelAlertDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement the interface OnYesNoCancelAlertDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String yesNoCancelAlertDialogTitle = getArguments().getString("title");
		final String yesNoCancelAlertDialogMessage = getArguments().getString("message");
	    final int yesNoCancelAlertDialogId = getArguments().getInt("id");
	    final boolean bshowYes = getArguments().getInt("showYes") == 1 ? true : false;
	    final boolean bshowNo = getArguments().getInt("showNo") == 1 ? true : false;
	    final boolean bshowCancel = getArguments().getInt("showCancel") == 1 ? true : false;
		final Bundle optionsBundle = getArguments().getBundle("opt");
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        // Positive means Yes, negative means No and neutral means Cancel, matching the
		        // setters used below. Closing the dialog without pressing a button calls none of
		        // the three methods.
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	mCallback.OnYesNoCancelAlertDialog_YesClick(yesNoCancelAlertDialogId, optionsBundle);
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		        	mCallback.OnYesNoCancelAlertDialog_NoClick(yesNoCancelAlertDialogId);
		            break;

		        case DialogInterface.BUTTON_NEUTRAL:
		        	mCallback.OnYesNoCancelAlertDialog_CancelClick(yesNoCancelAlertDialogId);
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setIcon(R.drawable.icon);
	    builder.setTitle(yesNoCancelAlertDialogTitle);
	    builder.setMessage(yesNoCancelAlertDialogMessage);
	    // A button that was not requested is never added, so its callback cannot fire; with all
	    // three flags false the dialog has no buttons.
	    if (bshowYes)
	    	builder.setPositiveButton(getString(android.R.string.yes), dialogClickListener);
	    if (bshowNo)
	    	builder.setNegativeButton(getString(R.string.no), dialogClickListener);
	    if (bshowCancel)
	    	builder.setNeutralButton(getString(android.R.string.cancel), dialogClickListener);
	    
		return builder.create();
	}

}
