/*
 * Edits a quantity for one row of the sub-article list, identified by the ViewHolder passed in.
 * The field starts with QTA, and the plus and minus buttons step the typed integer up or down with
 * a floor of zero. OK or the keyboard's Done action sends the text, the ID and the holder to the
 * host's OnEditSubArtDialogListener. OK also casts the host to ActivityMenuSubArticoli and then
 * calls ControllaQta(true), which Done does not. Cancel closes without a callback.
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
import it.syriza.android.baccodroid.activity.ActivityMenuSubArticoli;
import it.syriza.android.baccodroid.adapter.OrderMenuSubArticoliItemsBaseAdapter;

public class CustomEditSubArticoliDialogFragment extends AppCompatDialogFragment implements TextView.OnEditorActionListener {

	private String Title;
    /**
     * Initial value only; call setQTA before the view is created. The plus and minus buttons
     * change the field's text, never this field.
     */
    private int QTA;
	private int ID;
	Activity		mActivity;
	/**
	 * Kept only in memory and handed back unchanged with the result; it is not saved in the
	 * instance state.
	 */
	private OrderMenuSubArticoliItemsBaseAdapter.ViewHolder mholder;
	
	/**
	 * Used by the system when it recreates the fragment. The list row it edits is not kept, so the
	 * recreated dialog closes at once and the row opens it again.
	 */
	public CustomEditSubArticoliDialogFragment() {}
	public CustomEditSubArticoliDialogFragment(int id, String title, OrderMenuSubArticoliItemsBaseAdapter.ViewHolder holder) {
		super();
		setID(id);
		setTitle(title);
		setViewHolder(holder);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog built with the three-argument constructor passes this check only if it was
		// given a non-null holder.
		if (mholder == null)
			dismissAllowingStateLoss();
	}

	private EditText mEditText;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.bd_dialog_editsubarticoli_text, container);
		getDialog().setTitle(getTitle());
		
		mEditText = (EditText) retView.findViewById(R.id.bd_dialog_edit_text);
		mEditText.requestFocus();
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mEditText.setOnEditorActionListener(this);

        Button btn_ok = (Button) retView.findViewById(R.id.bd_dialog_edit_text_button_ok);
		btn_ok.setOnClickListener(OnClickHandler);
		
		Button btn_annulla = (Button) retView.findViewById(R.id.bd_dialog_edit_text_button_cancel);
		btn_annulla.setOnClickListener(OnClickHandler);

        Button btn_piu = (Button) retView.findViewById(R.id.bd_dialog_edit_text_button_piu);
		btn_piu.setOnClickListener(OnClickHandler);

        Button btn_meno = (Button) retView.findViewById(R.id.bd_dialog_edit_text_button_meno);
		btn_meno.setOnClickListener(OnClickHandler);
		// Imposto la quantità iniziale
		mEditText.setText(String.valueOf(getQTA()));
		// Selecting the prefilled number lets typing replace it instead of appending to it.
		mEditText.selectAll();
		return retView;
	}

	View.OnClickListener OnClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            int qta;
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			switch (v.getId()) {
			case R.id.bd_dialog_edit_text_button_ok:
				// The host must be an ActivityMenuSubArticoli as well as a listener, or the cast
				// throws ClassCastException. ControllaQta(true) runs only after the result has
				// been delivered.
				if(null !=mCallback){
					mCallback.onFinishEditSubArtDialog(getID(), mEditText.getText().toString(), mholder);
					ActivityMenuSubArticoli act=(ActivityMenuSubArticoli) mActivity;
					if(null!=act)
						act.ControllaQta(true);
				}
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				CustomEditSubArticoliDialogFragment.this.dismiss();
				break;
            case R.id.bd_dialog_edit_text_button_meno:
                // Text that is empty, not an integer or outside int range leaves the field
                // untouched. Otherwise the value drops by one but not below zero, so 3 becomes 2
                // and 0 stays 0.
                try { qta = Integer.parseInt(mEditText.getText().toString()); } catch (NumberFormatException e) { break; }
                qta--;
                if(qta<0)
                    qta=0;
                mEditText.setText(String.valueOf(qta));
                break;
            case R.id.bd_dialog_edit_text_button_piu:
                // Follows the same parsing rule as minus, with no upper bound: 4 becomes 5.
                try { qta = Integer.parseInt(mEditText.getText().toString()); } catch (NumberFormatException e) { break; }
                qta++;
                mEditText.setText(String.valueOf(qta));
                break;
            case R.id.bd_dialog_edit_text_button_cancel:
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				CustomEditSubArticoliDialogFragment.this.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	public interface OnEditSubArtDialogListener {
		void onFinishEditSubArtDialog(int ID, String inputText, OrderMenuSubArticoliItemsBaseAdapter.ViewHolder holder);
	}
	
	private OnEditSubArtDialogListener mCallback;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mActivity=activity;
			mCallback = (OnEditSubArtDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("The activity " + activity.toString() + " must implement OnEditDialogListener interface");
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Sends the same result as OK but skips ControllaQta and the explicit keyboard hiding.
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			if(null !=mCallback)
				mCallback.onFinishEditSubArtDialog(getID(), mEditText.getText().toString(), mholder);
			CustomEditSubArticoliDialogFragment.this.dismiss();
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

    public OrderMenuSubArticoliItemsBaseAdapter.ViewHolder getViewHolder() {
		return mholder;
	}
	public void setViewHolder(OrderMenuSubArticoliItemsBaseAdapter.ViewHolder mholder) {
		this.mholder = mholder;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}

    public int getQTA() {
        return QTA;
    }

    /**
     * Must be called before onCreateView for the field to show it; otherwise the field shows 0.
     */
    public void setQTA(int QTA) {
        this.QTA = QTA;
    }
}
