/*
 * Lets the user enter or change the price of a product passed in the launching intent as
 * "CurrentProduct", with an optional "weight". The unit-of-measure label and description are
 * shown, and the price is prefilled with two decimals. OK parses the text and, if the weight is
 * positive, multiplies by it. It then writes the result into the product and returns the product,
 * weight and price with RESULT_OK. Cancel returns RESULT_CANCELED, and each button hides the soft
 * keyboard before finishing.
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

public class PriceItemActivity extends AppCompatActivity 
    {
        private Product priceProduct;
        
        private EditText textViewUnitPrice;
        private Button btnCancel;
        private Button btnOK;
        private EditText txtToEdit;  
        /**
         * A weight of 0 or less means the entered figure is used as the final price with no
         * scaling.
         */
        private double d_Peso = 0;
        
        private double m_TotalPrice;
        
        
        /**
         * Hides the keyboard only for key events with the Enter code; IME actions arrive with a
         * null event and are ignored. Returning false leaves the default editor handling in place.
         */
        TextView.OnEditorActionListener OnEditorActionListenerHandler = new TextView.OnEditorActionListener() 
        	{
        		@Override 
        		public boolean onEditorAction(android.widget.TextView v, int actionId, android.view.KeyEvent event) 
        			{
        				if (null != event) 
        					{
                        		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
                        			{
                                		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        			}
        					}
        				return false;
        			}
        	};
       
        
        @Override
        protected void onCreate(final Bundle savedInstanceState) 
        {
            super.onCreate(savedInstanceState);
            LocaleSupport.setLocaleForThisActivity(this, getBaseContext());
            
			if (DevicePreferencies.IsScreenOrientationPortrait)
				PriceItemActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				PriceItemActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						
            
			GlobalSupport.setWindowFullScreen(PriceItemActivity.this.getWindow());
            setContentView(R.layout.bd_activity_price_item);

			GlobalSupport.setActionBarBackground(PriceItemActivity.this, getSupportActionBar());
			
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);  // hide back arrow

            // On load get the values from the previous activity and display it on the text boxes
            Bundle extras = getIntent().getExtras();
            if(extras != null)
            	{
                    // The caller must supply "CurrentProduct"; without extras priceProduct stays
                    // null and the label code below throws.
                    priceProduct = (Product)extras.getParcelable("CurrentProduct");
                    d_Peso = extras.getDouble("weight");
            	}
            
            TextView txtView = null;
            
            txtView = (TextView)findViewById(R.id.bd_activity_price_text_item_unit_price);
            
            String strUM = getString(R.string.bd_activity_priceitem_unit_price);
            strUM = strUM + " " + priceProduct.getWeightUM(); 
            
            txtView.setText(strUM);
            
            txtView = null;
            txtView = (TextView)findViewById(R.id.bd_activity_price_text_item_name);

            txtView.setText(priceProduct.getDescription1());

            
            textViewUnitPrice = (EditText)findViewById(R.id.bd_activity_price_edit_item_unit_price);
            textViewUnitPrice.setEnabled(true);
            // Locale.US forces a '.' separator, so the prefilled text is in the form the OK parser
            // accepts; a price of 3.5 shows as "3.50".
            String testo1 = new Formatter(Locale.US).format("%.2f", priceProduct.getPrice()).toString();
            textViewUnitPrice.setText(testo1);
            textViewUnitPrice.requestFocus();
            // Selecting all lets the first keystroke replace the prefilled price.
            textViewUnitPrice.selectAll();
            textViewUnitPrice.setOnFocusChangeListener(new View.OnFocusChangeListener()
            	{
            		public void onFocusChange(View v, boolean hasFocus) 
            			{
            				if (hasFocus)
            					{
                                	// When the field gains focus it is recorded as the one being
                                	// edited and the soft keyboard is hidden.
                                	txtToEdit = textViewUnitPrice;
                                	
                                	hideTheKeyboard(PriceItemActivity.this, textViewUnitPrice);
            					}
                            }
            	});
            
            
            
            //--------------------------------------------------------
             btnCancel = (Button)findViewById(R.id.bd_activity_price_item_btn_cancel);
             btnCancel.setOnClickListener(new View.OnClickListener() 
             	{
			        public void onClick(View v) 
                    	{
                    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    		imm.hideSoftInputFromWindow(textViewUnitPrice.getWindowToken(), 0);
                    		
                    		setResult(RESULT_CANCELED, null);
                    		PriceItemActivity.this.finish();
                        }
                });
             //--------------------------------------------------------

             
             btnOK = (Button)findViewById(R.id.bd_activity_price_item_btn_ok);
             btnOK.setOnClickListener(new View.OnClickListener() 
             	{
			        public void onClick(View v) 
                    	{
                    		Intent mIntent  = new Intent();
                    		NumberFormat format = NumberFormat.getInstance();
                    		double tmpPrice;

                    		try
                    			{
                    				// The Double constructor parses only '.' decimals, whatever
                    				// the locale, so "3,50", empty or other bad text throws; a
                    				// toast is then shown and the screen stays open.
                    				tmpPrice =  (new Double(textViewUnitPrice.getText().toString())).doubleValue();
                    			}
                    		catch (Exception e) 
                    			{
                    				Toast.makeText(getApplicationContext(), getString(R.string.msg_alert_price_format_price_item_activity), Toast.LENGTH_SHORT).show();
                    				return;
                    			}
                    		
                    		// the entered value is a unit price: scale it by the weight
                    		if (d_Peso > 0)
                    			{
                    				// Example: a unit price of 12.00 with a weight of 0.25 gives
                    				// 3.00.
                    				tmpPrice = (tmpPrice * d_Peso);
                    			}
                    		
                    		// When a weight is present, the returned product carries this total,
                    		// not the unit price that was typed.
                    		priceProduct.setPrice(tmpPrice);

                    		mIntent.putExtra("CurrentProduct", priceProduct);
                    		mIntent.putExtra("weight", d_Peso);
                    		mIntent.putExtra("price", tmpPrice);
                    		
                    		
                    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    		imm.hideSoftInputFromWindow(textViewUnitPrice.getWindowToken(), 0);
                    		
                    		setResult(RESULT_OK, mIntent);
                    		PriceItemActivity.this.finish();
                        }
                });
             //--------------------------------------------------------
        }
        
        
        /**
         * Hides the soft keyboard for the window that holds editText, using the given context to
         * reach the input method service.
         */
        public void hideTheKeyboard(Context context, EditText editText)
        	{
        		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        	}
        
        
        
        /**
         * Input filter that turns every '.' in typed or pasted text into ','.
         */
        class DecimalInputFilter implements InputFilter
        	{
        		private static final String ALLOWED_CHARS = "0123456789,";

        		@Override
        		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
        			{
        				// An editable source is changed in place and returned, which keeps its
        				// spans; each replacement is one character long, so the indices stay
        				// valid.
        				if (source instanceof SpannableStringBuilder) 
        					{
        						SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
        						for (int i = end - 1; i >= start; i--) 
        							{ 
        								if (source.charAt(i) == '.') 
        									{
        										sourceAsSpannableBuilder.replace(i, i+1, ",");
        									} 
        							} 
        						return source;
        					} 
        				else
        					{ 
        						// Any other source is rebuilt character by character into a new
        						// plain string with the same substitution.
        						StringBuilder filteredStringBuilder = new StringBuilder(); 
        						for (int i = start; i < end; i++) 
        							{ 
        								char currentChar = source.charAt(i); 
        								if (source.charAt(i) == '.') 
        									{ 
        										filteredStringBuilder.append(","); 
        									} 
        								else
        									{ 
        										filteredStringBuilder.append(currentChar); 
        									} 
        							} 
        						return filteredStringBuilder.toString(); 
        					}
        			}
        	}        

        
    }
