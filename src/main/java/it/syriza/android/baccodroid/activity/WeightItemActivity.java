/*
 * Asks for the weight of a product sold by weight and returns that product priced for the weight.
 * The caller passes the product as the parcelable extra "CurrentProduct". The screen shows its
 * description, unit of measure and price, with the price field locked and formatted to two
 * decimals. OK parses price and weight, multiplies them, rounds the result with
 * GlobalSupport.roundPrice and stores it back as the product's price. It then returns the product
 * plus a "weight" extra with RESULT_OK, while Cancel returns RESULT_CANCELED. The focus listeners
 * hide the soft keyboard whenever a field gains focus.
 */
package it.syriza.android.baccodroid.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;

import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;

public class WeightItemActivity extends AppCompatActivity {
	
	private EditText textViewUnitWeight;
	private EditText textViewUnitPrice;
	/**
	 * Records which field last gained focus; both focus listeners set it.
	 */
	private EditText txtToEdit;

	private Product weightProduct = null;
	
	private Button btnCancel;
	private Button btnOK;

	/**
	 * The event is null for actions raised by the keyboard's action button, so only real key
	 * events are checked. Returning false lets the default editor action run as well.
	 */
	TextView.OnEditorActionListener OnEditorActionListenerHandler = new TextView.OnEditorActionListener() {
		
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Find out that enter key was pressed
			if (event != null) {
				if (event.getKeyCode() == 66) {
					// Hide Soft keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        LocaleSupport.setLocaleForThisActivity(this, getBaseContext());        
        
        // this call is for setting the device orientation 
        if(DevicePreferencies.IsScreenOrientationPortrait) {			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}		
        
		GlobalSupport.setWindowFullScreen(this.getWindow());
		
		setContentView(R.layout.bd_activity_weight_item); 

       	GlobalSupport.setActionBarBackground(this, getSupportActionBar()); 
      	getSupportActionBar().setDisplayHomeAsUpEnabled(false);       	

		// Load the weight data from the parent activity...
        Bundle extras = getIntent().getExtras(); 
        if(extras != null) {
        	// weightProduct stays null when no extras arrive, and the lines below dereference it,
        	// so the caller must supply "CurrentProduct".
        	weightProduct = (Product) extras.getParcelable("CurrentProduct");
        }				

		((TextView)findViewById(R.id.bd_activity_weight_text_item_name)).setText(weightProduct.getDescription1());
		((TextView)findViewById(R.id.bd_activity_weight_text_item_um)).setText(weightProduct.getWeightUM());
		
		textViewUnitWeight = (EditText) findViewById(R.id.bd_activity_weight_edit_item_unit_weight);	
		textViewUnitWeight.setOnEditorActionListener(OnEditorActionListenerHandler);
		textViewUnitWeight.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean gotFocus) {
                if (gotFocus) { 
                	txtToEdit = textViewUnitWeight;
                	// Giving focus to the weight field hides the keyboard instead of showing it.
                	hideTheKeyboard(WeightItemActivity.this, textViewUnitWeight);
                }
            }
		});
		
		textViewUnitWeight.setSelectAllOnFocus(true);
		textViewUnitWeight.requestFocus();
		
		textViewUnitPrice = (EditText) findViewById(R.id.bd_activity_weight_edit_item_unit_price);
		textViewUnitPrice.setEnabled(false);
		// Locale.US forces a dot separator so the OK handler can parse the text back with new
		// Double. For example, a price of 12.5 is shown as "12.50".
		String fmtPrice = new Formatter(Locale.US).format("%.2f", weightProduct.getPrice()).toString();
		textViewUnitPrice.setText(fmtPrice);	
		
		textViewUnitPrice.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean gotFocus) {
                if (gotFocus) { 
                	txtToEdit = textViewUnitPrice;
                	hideTheKeyboard(WeightItemActivity.this, textViewUnitPrice);
                }
            }
		});
		
		btnCancel = (Button) findViewById(R.id.bd_activity_weight_item_btn_cancel); 
				
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hide Soft keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textViewUnitWeight.getWindowToken(), 0);				
				
				setResult(RESULT_CANCELED, null);
				finish();
			}
			
		}); 
		
		btnOK = (Button) findViewById(R.id.bd_activity_weight_item_btn_ok); 
				
		btnOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent returnIntent = new Intent();
				
				NumberFormat nf = NumberFormat.getInstance();
				double price = 0d;
				double weight = 0d;
				
				try {
					// new Double parses with a dot separator whatever the device locale, so "0,35"
					// throws and the toast reports the bad format. The handler then returns
					// without finishing, leaving the screen open for correction.
					price = new Double(textViewUnitPrice.getText().toString());					
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_alert_price_format_weight_item_activity), Toast.LENGTH_SHORT).show();
					return;
				} 					
						
				
				try {
					weight = new Double(textViewUnitWeight.getText().toString());				
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_alert_weight_format_weight_item_activity), Toast.LENGTH_SHORT).show();
					return;
				} 
				
				// Hide Soft keyboard
				InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textViewUnitWeight.getWindowToken(), 0);		
				
				// For example, price 12.50 and weight 0.35 give 4.375 before rounding. The rounded
				// value replaces the unit price on the returned product, so the caller receives a
				// total for the weight, not a per-unit price.
				double price2 = price * weight;

				price2 = GlobalSupport.roundPrice(price2);				
				
				weightProduct.setPrice(price2);
				returnIntent.putExtra("CurrentProduct", weightProduct);
				returnIntent.putExtra("weight", weight);
				setResult(RESULT_OK, returnIntent);				
				finish();
			}
			
		}); 
		
	}
	
    /**
     * The parameter shadows the field of the same name. Only its window token is used, to tell the
     * input method service which window to hide the keyboard from.
     */
    public void hideTheKeyboard(Context context, EditText txtToEdit) {
    	
        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(txtToEdit.getWindowToken(), 0);
    }	

    /**
     * This class is used to replace silently the "." with ",".
     */
	class DecimalInputFilter implements InputFilter {

	    private static final String ALLOWED_CHARS = "0123456789,";
	    
	    @Override
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	        
	    	// An editable source is changed in place and returned, which keeps its spans. Each
	    	// replacement is one character for one character, so walking backwards from end keeps
	    	// the lower indices valid.
	    	if (source instanceof SpannableStringBuilder) {
	    		SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
	    		for (int i = end; i > start; i--) {
	    			char currentChar = source.charAt(i -1);
	    			if (currentChar == '.') {
	    				sourceAsSpannableBuilder.replace(i - 1, i, ",");
	    			}
	    		}
	    		return source;
	    	} else {
	    		// Any other source is copied over the range start to end into a new string, so
	    		// "1.5" becomes "1,5". Returning it makes the framework insert this text in place
	    		// of the original.
	    		StringBuilder filteredStringBuilder = new StringBuilder();
	    		for (int i = start; i < end; i++) {
	    			char currentChar = source.charAt(i);
	    			if (currentChar == '.') {
	    				filteredStringBuilder.append(",");
	    			} else {
	    				filteredStringBuilder.append(currentChar);
	    			}
	    		}
	    		
	    		return filteredStringBuilder.toString();
	    	}
	    }

	}	
}
