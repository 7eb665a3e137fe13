/*
 * Shows a single-choice list of the DefChargeList rows read from the database and reports the
 * picked row back to the hosting activity. onCreateView loads the rows and binds them to a
 * TariffeBaseAdapter. It checks the row whose code equals the device profile's default fiscal
 * document code, and it reads the current waiter using the waiter_code intent extra. The OK button
 * hands the checked row to the OnChooseTariffeListener that onAttach took from the activity, and
 * Cancel calls that listener's cancel method; both then dismiss the dialog.
 */
package it.syriza.android.baccodroid.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialogFragment;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.TariffeBaseAdapter;
import it.syriza.android.baccodroid.dbclass.DefChargeList;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.util.ViewUtilities;

import java.util.List;

public class CustomChooseTariffarioDialogFragment extends AppCompatDialogFragment {
	/**
	 * Filled by loadListTariffeData before the adapter is built. The adapter's positions are
	 * indices into this list, and the OK handler relies on that when it turns a checked position
	 * back into a row.
	 */
	private List<DefChargeList> mTariffari;

	private String Title;

	DefChargeList 	defchargelist;
    Waiter 			currentWaiter;

	// Progress dialog
	private ProgressDialog waitProgressDialog;
	//FINE -- Progress dialog
	
	public CustomChooseTariffarioDialogFragment() {}
	
	public CustomChooseTariffarioDialogFragment(String text) {
		setTitle(text);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.bd_dialog_choose_tariffario, container);
		getDialog().setTitle(getTitle());

        // Must run before the adapter is created, because the adapter is given mTariffari and
        // would otherwise receive null.
        loadListTariffeData();

		listViewTariffari = (ListView) retView.findViewById(R.id.bd_dialog_choose_fiscal_document_list);
		TariffeBaseAdapter arrayAdapter = new TariffeBaseAdapter(getActivity(),mTariffari);
		listViewTariffari.setAdapter(arrayAdapter);
		listViewTariffari.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Preselect the default fiscal document, if any
		if(GlobalSupport.gDeviceProfileSettings.getFiscalDocCodeDefault()>0){
			for(int i=0; i< mTariffari.size(); i++){
				if(mTariffari.get(i).getCode()==GlobalSupport.gDeviceProfileSettings.getFiscalDocCodeDefault()){
					listViewTariffari.setItemChecked(i, true);
					break;
				}
			}
		}

		waitProgressDialog = new ProgressDialog(getActivity());
		waitProgressDialog.setTitle(getActivity().getString(R.string.msg_unlocking_table));
		waitProgressDialog.setMessage(getActivity().getString(R.string.msg_waitplease));
		waitProgressDialog.setIndeterminate(true);
		waitProgressDialog.setCancelable(false);

		BaccoDBAdapter database = null;
		// The host activity's intent is expected to carry extras; getInt yields 0 when waiter_code
		// is missing.
		Bundle extras	= 	getActivity().getIntent().getExtras();
        int waiterCode	=	extras.getInt("waiter_code");

        database = new BaccoDBAdapter(getActivity().getBaseContext(), DevicePreferencies.DemoMode);
        database.openForWrite();
        currentWaiter = database.querySingleWaiters(waiterCode);
		database.close();

		Button btn = (Button) retView.findViewById(R.id.bd_dialog_choose_fiscal_document_btn_ok);
		btn.setOnClickListener(OnClickHandler);
		
		btn = (Button) retView.findViewById(R.id.bd_dialog_choose_fiscal_document_btn_cancel);
		btn.setOnClickListener(OnClickHandler);
		
		ViewUtilities.AdjustViewFullVerticalVisibility(retView);
		
		return retView;
	}
	private ListView listViewTariffari;

	View.OnClickListener OnClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bd_dialog_choose_fiscal_document_btn_ok:
				// Unchecked entries can stay in the array with a false value, so only true entries
				// are used. With nothing checked, OK does nothing and the dialog stays open.
				SparseBooleanArray cntChoice = listViewTariffari.getCheckedItemPositions();
	            int cntChoiceCount = cntChoice.size();
	            if(cntChoiceCount > 0){
	                for(int i = 0; i < cntChoiceCount; i++){
	                    if(cntChoice.valueAt(i)){
	                        DefChargeList defChargeList = (DefChargeList) listViewTariffari.getAdapter().getItem(
	                                cntChoice.keyAt(i));
	                        mCallback.onTariffeChosenDialog(defChargeList);
	                        CustomChooseTariffarioDialogFragment.this.dismiss();
	                    }
	                }
	            }
				break;
            case R.id.bd_dialog_choose_fiscal_document_btn_cancel:
            // Any other view id falls through to cancellation.
            default:
            	mCallback.onAnnullaTariffeChosenDialog();
				CustomChooseTariffarioDialogFragment.this.dismiss();
				break;
			}
		}
	};
	
	public interface OnChooseTariffeListener {
		public void onTariffeChosenDialog(DefChargeList paramDefChargeList);
		public void onAnnullaTariffeChosenDialog();
    }
	
    private OnChooseTariffeListener mCallback;
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails here, at attach time, rather than
			// on the first button press.
			mCallback = (OnChooseTariffeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("The activity " + activity.toString() + " must implement OnChooseTariffeListener interface");
		}
	}


    public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

    private void loadListTariffeData(){

        BaccoDBAdapter database = null;
        // The database is opened and closed within this call, so the list is a snapshot taken when
        // the view is created.
        database = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
        database.openForWrite();
        mTariffari = database.queryAllDefChargeLists();

        database.close();
    }

}
