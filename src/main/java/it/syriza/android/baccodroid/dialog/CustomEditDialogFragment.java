/*
 * Asks the user for one line of text and returns it, together with a caller-supplied ID, to the
 * hosting activity through OnEditDialogListener. The field is prefilled with Nota and the keyboard
 * is shown at once. OK or the keyboard's Done action sends the text, while Cancel just closes. ID,
 * title, message and note are written to the instance state and read back in onCreate, so a dialog
 * recreated through the empty constructor keeps them.
 */
package it.syriza.android.baccodroid.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import it.syriza.android.baccodroid.R;

public class CustomEditDialogFragment extends AppCompatDialogFragment implements TextView.OnEditorActionListener {

	private String Title, Message;
	/**
	 * Not interpreted here; it is passed back unchanged so one host can tell which of its edits
	 * finished.
	 */
	private int ID;
	/**
	 * Set it before the view is created to prefill the field; left null, the field starts empty.
	 */
	private String Nota;
	Activity mActivity;
	
	public CustomEditDialogFragment() {}
	public CustomEditDialogFragment(int id, String title, String text) {
		super();
		setID(id);
		setTitle(title);
		setMessage(text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores values only on recreation; the keys must match those written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			setID(savedInstanceState.getInt("ID"));
			setTitle(savedInstanceState.getString("Title"));
			setMessage(savedInstanceState.getString("Message"));
			setNota(savedInstanceState.getString("Nota"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("ID", getID());
		outState.putString("Title", getTitle());
		outState.putString("Message", getMessage());
		outState.putString("Nota", getNota());
	}

	private EditText mEditText;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.bd_dialog_edit_text, container);
		getDialog().setTitle(getTitle());
		TextView text = (TextView) retView.findViewById(R.id.bd_dialog_edit_text_title_text);
		text.setText(getMessage());
		
		mEditText = (EditText) retView.findViewById(R.id.bd_dialog_edit_text);
		mEditText.requestFocus();
		
		// Together with requestFocus, this opens the keyboard as soon as the dialog shows.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		mEditText.setOnEditorActionListener(this);
		Button btn = (Button) retView.findViewById(R.id.bd_dialog_edit_text_button_ok);
		btn.setOnClickListener(OnClickHandler);
		
		btn = (Button) retView.findViewById(R.id.bd_dialog_edit_text_button_cancel);
		btn.setOnClickListener(OnClickHandler);

		//Imposto la nota eventuale al set simbolico
		mEditText.setText(getNota());
		return retView;
	}

	View.OnClickListener OnClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// mActivity is set in onAttach, so clicks depend on that having run.
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			switch (v.getId()) {
			case R.id.bd_dialog_edit_text_button_ok:
				// The text is sent as typed, possibly empty. The keyboard is hidden before dismiss
				// so it does not stay open over the host.
				if(null !=mCallback)
					mCallback.onFinishEditDialog(getID(), mEditText.getText().toString());
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				CustomEditDialogFragment.this.dismiss();
				break;
			// Cancel sends nothing to the host.
			case R.id.bd_dialog_edit_text_button_cancel:
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				CustomEditDialogFragment.this.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	public interface OnEditDialogListener {
		void onFinishEditDialog(int ID, String inputText);
	}
	
	private OnEditDialogListener mCallback;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mActivity = activity;
			mCallback = (OnEditDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("The activity " + activity.toString() + " must implement OnEditDialogListener interface");
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done sends the same result as OK but does not hide the keyboard itself. Returning true
		// marks the action handled, and any other action returns false so the field treats it
		// normally.
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			if(null !=mCallback)
				mCallback.onFinishEditDialog(getID(), mEditText.getText().toString());
			CustomEditDialogFragment.this.dismiss();
			return true;
		}
		return false;
	}
	
	
	public  String getTitle() {
		return Title;
	}
	public void setTitle(String Title) {
		this.Title = Title;
	}
	public  String getMessage() {
		return Message;
	}
	public void setMessage(String Text) {
		this.Message = Text;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getNota() {
		return Nota;
	}
	public void setNota(String nota) {
		Nota = nota;
	}

}
