/*
 * Lets an operator pick a waiter on a one-item wheel and confirm with a password, returning that
 * waiter's code to the caller. onCreate fixes orientation and locale, loads every waiter from the
 * database into waiterList, binds that list to the wheel through WaiterAdapter and preselects the
 * first entry. The wheel's change listener keeps currWaiter in step with the shown item. The OK
 * button checks the typed password against currWaiter: on a match it finishes with RESULT_OK and
 * the extra "waiter_code", otherwise it shows an alert and stays open.
 */
package it.syriza.android.baccodroid.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 
 * Activity to define the operator if the User Policy has been enabled
 * 
 *
 */
public class WaiterLoginActivity extends AppCompatActivity {
		
	Spinner spinnerWaiter;
	EditText inputPassword;	
	WheelView wheelWaiter;	

	// Scrolling flag
	private boolean scrolling = false;
	
	private List<Waiter> waiterList;
	
	/**
	 * Stays null when the waiter list is empty or null, and in that case the OK button does
	 * nothing.
	 */
	private Waiter currWaiter;  // The selected waiter
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// this call is for setting the device orientation 
        if(DevicePreferencies.IsScreenOrientationPortrait) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        LocaleSupport.setLocaleForThisActivity(this, getBaseContext());        

		this.setTitle(R.string.title_activity_waiter_login);
		
		GlobalSupport.setWindowFullScreen(this.getWindow());
		
		setContentView(R.layout.bd_activity_waiter_login);

       	GlobalSupport.setActionBarBackground(this, getSupportActionBar());		
		
		// initialization for password entry & focus on it
		inputPassword = (EditText) findViewById(R.id.bd_activity_waiter_editTextWaiterPassword);		
		inputPassword.requestFocus();
		
		// this trick is for display the keyboard on the edit box
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
						
		// Must run before the wheel adapter is built, because WaiterAdapter holds on to the list
		// object that this call assigns.
		loadSpinnerWaiterData();
				
		wheelWaiter = (WheelView) findViewById(R.id.bd_activity_waiter_wheelView);
		wheelWaiter.setVisibleItems(1);
		wheelWaiter.setViewAdapter(new WaiterAdapter(WaiterLoginActivity.this, waiterList));

		wheelWaiter.addChangingListener(new  OnWheelChangedListener() {
	
			/**
			 * Method that will be invoked when the user make a selection of a waiter
			 *
			 */
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				// Switching waiter clears the typed password, so a password typed for one waiter
				// is never checked against another.
				if(newValue > -1 && waiterList != null){
					currWaiter = waiterList.get(newValue);
					inputPassword.setText("");
				}
			}
		});

		wheelWaiter.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
			}
		});		

		// The OK button implementation...
		Button buttonOK = (Button) findViewById(R.id.bd_activity_waiter_buttonWaiterOK);
				
		buttonOK.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			public void onClick(View v) {																		
				// Return the selected waiter code
				if(currWaiter != null) {
					// compareTo returning 0 demands an exact, case-sensitive match. For example,
					// typing "abc" against a stored "ABC" fails and opens the alert.
					if(inputPassword.getText().toString().compareTo(currWaiter.getPassword()) == 0) {
						Intent data = new Intent();
						data.putExtra("waiter_code", currWaiter.getCode());								
						setResult(RESULT_OK, data);						
						finish();						
					} else {
						String messageToUser;
						String alertMessage;
						AlertDialog alertDialog = new AlertDialog.Builder(WaiterLoginActivity.this).create();
						messageToUser = String.format(getString(R.string.lbl_attenzione));
						alertDialog.setTitle(messageToUser);				
						alertMessage = String.format(getString(R.string.lbl_ErrorAutenticazione));
						alertDialog.setMessage(alertMessage);
						// The dialog button only dismisses the alert; the activity stays open so
						// the user can retry.
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						});				
						alertDialog.setIcon(R.drawable.icon);
						alertDialog.show();					
					}
				}				
			}
		});

		// The Cancel button implementation...
		Button buttonCancel = (Button) findViewById(R.id.bd_activity_waiter_buttonWaiterCancel);
				
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Finishing without setResult leaves the default RESULT_CANCELED, so the caller
				// receives no waiter code.
				finish();
			}
		});	    				
			
		// Set the default waiter
		if(waiterList != null && waiterList.size() > 0) {
			// currWaiter is assigned directly instead of relying on setCurrentItem to fire the
			// change listener. With an empty or null list no waiter is preselected.
			wheelWaiter.setCurrentItem(0);
			currWaiter = waiterList.get(0);	
		}
		
	}
	
	/**
	 * Method for loading waiters
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void loadSpinnerWaiterData() {

		// The DemoMode flag is handed to the database adapter. The connection is opened, used for
		// this single query and closed before the method returns.
		BaccoDBAdapter mDbHelper = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
		mDbHelper.openForWrite();

		waiterList = mDbHelper.queryAllWaiters(false, getApplicationContext());				
		
		mDbHelper.close();
	}

	/**
	 * Adapter for waiters
	 */
	private class WaiterAdapter extends AbstractWheelTextAdapter {
		
		private final List<Waiter> content;
		
		/**
		 * Constructor
		 */
		protected WaiterAdapter(Context context, List<Waiter> content) {
			// Each row inflates bd_spinner_waiter_item. The base class fills the TextView named
			// through setItemTextResource with getItemText, and getItem then adds the gender
			// image.
			super(context, R.layout.bd_spinner_waiter_item, NO_RESOURCE);
			this.content = content;	
			
			setItemTextResource(R.id.spinner_waiter_item_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			
        	View view = super.getItem(index, cachedView, parent);
        	ImageView img = (ImageView) view.findViewById(R.id.spinner_waiter_item_image);
        	
			Waiter tmpWaiter = content.get(index);
			
			// A null entry gets no image set, so the row keeps whatever image its view already
			// had.
			if(tmpWaiter != null) {
				if(tmpWaiter.isMaleGender()) {
					img.setImageResource(R.drawable.ic_android_boy);
				} else {
					img.setImageResource(R.drawable.ic_android_girl);
				}
			}
			
			return view;
		}
					
		@Override
		public int getItemsCount() {
			return content.size();
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			return content.get(index).getName();
		}
	}	
}
