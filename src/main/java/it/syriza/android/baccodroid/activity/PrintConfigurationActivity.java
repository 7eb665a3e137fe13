/*
 * Lets the user pick the printing configuration for this device from those stored in the database.
 * The spinner lists "Nessuna" followed by each configuration's description and starts on the
 * configuration currently in the global device profile. The selection listener turns the chosen
 * row into a configuration number. OK writes that number into the profile and closes; Cancel
 * closes with RESULT_CANCELED and changes nothing.
 */
package it.syriza.android.baccodroid.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.ConfigPrinter;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;

import java.util.ArrayList;
import java.util.List;

public class PrintConfigurationActivity extends AppCompatActivity 
    {
	    private Button btnCancel;
	    private Button btnOK;
	    private Spinner spnItemDescription;
	    
	    
	    /**
	     * Entry i of this list is shown at spinner position i + 1, because position 0 holds
	     * "Nessuna".
	     */
	    List <ConfigPrinter> listConfigurazioni;
        List <String> arrConfigurazioni = new ArrayList<String>();
        /**
         * The chosen configuration number; 0 stands for no configuration.
         */
        int intConfSel = 0;
        /**
         * Spinner position of the configuration currently set in the profile; it stays 0
         * ("Nessuna") when none matches.
         */
        int idxConfigDefault = 0;
                
        
        @Override
        protected void onCreate(final Bundle savedInstanceState) 
	        {
	        	super.onCreate(savedInstanceState);
	            LocaleSupport.setLocaleForThisActivity(this, getBaseContext());
	        	
				if (DevicePreferencies.IsScreenOrientationPortrait)
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				
				GlobalSupport.setWindowFullScreen(PrintConfigurationActivity.this.getWindow());
	            setContentView(R.layout.bd_activity_printerconfig);

				GlobalSupport.setActionBarBackground(PrintConfigurationActivity.this, getSupportActionBar());
				
	            getSupportActionBar().setDisplayHomeAsUpEnabled(false);  // hide back arrow

	      
	            spnItemDescription = (Spinner)findViewById(R.id.bd_activity_spinner_configprinter);
	            spnItemDescription.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		            {
			            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
				            {
				            	// position 0 is "Nessuna", the list is shifted by one
				            	if (position > 0)
				            		{
				            			// Example: spinner position 2 maps to list index 1, and
				            			// that configuration's number is taken.
				            			intConfSel = listConfigurazioni.get(position - 1).getConf();
				            		}
				            	else
				            		{
				            			intConfSel = 0;
				            		}
				            }

			            public void onNothingSelected(AdapterView<?> parent) 
				            {
								// Do nothing.
				            }
						}
		            );

	            
	            // The adapter is built first because that pass computes idxConfigDefault, which
	            // the next line uses as the initial selection.
	            CaricaConfigurazioni();
	            spnItemDescription.setSelection(idxConfigDefault);
	            
	            
	            
	            //--------------------------------------------------------
	             btnCancel = (Button)findViewById(R.id.bd_activity_config_item_btn_cancel);
	             btnCancel.setOnClickListener(new View.OnClickListener() 
	             	{
				        public void onClick(View v) 
	                    	{
	                    		setResult(RESULT_CANCELED, null);
	                    		PrintConfigurationActivity.this.finish();
	                        }
	                });
	             //--------------------------------------------------------

	             
	             btnOK = (Button)findViewById(R.id.bd_activity_config_item_btn_ok);
	             btnOK.setOnClickListener(new View.OnClickListener() 
	             	{
				        public void onClick(View v) 
	                    	{
	                    		// The choice is kept only in the global profile settings; no
	                    		// result intent is set before finishing.
	                    		GlobalSupport.gDeviceProfileSettings.setPrintingConfigurationNumber(intConfSel);
 	                    		PrintConfigurationActivity.this.finish();
	                    		
	                        }
	                });
	             //--------------------------------------------------------
                
	        }
        
        
            
        public void CaricaConfigurazioni()
        	{
				spnItemDescription.setAdapter(getAdapterConfigurazioni());
        	}

        
		private ArrayAdapter getAdapterConfigurazioni()
			{
				// Cleared so that repeated loads do not append a second copy of the entries.
				arrConfigurazioni.clear();
				BaccoDBAdapter mDbHelper = new BaccoDBAdapter(this, DevicePreferencies.DemoMode);
				mDbHelper.openForWrite();
				listConfigurazioni = mDbHelper.queryAllConfigPrinter();

				arrConfigurazioni.add("Nessuna");
				
				for (int i = 0; i < listConfigurazioni.size(); i++)
					{
						arrConfigurazioni.add(String.valueOf(listConfigurazioni.get(i).getDescription()));
						
						// Example: if the profile number is 7 and it matches list index 2, the
						// default row is 3. If several entries share the number, the last one
						// wins.
						if (GlobalSupport.gDeviceProfileSettings.getPrintingConfigurationNumber() == listConfigurazioni.get(i).getConf())
							idxConfigDefault = i + 1;   // se 0 torna nessuna
					}
					
				// The database is closed once the list has been read; the adapter below uses only
				// the in-memory descriptions.
				mDbHelper.close();
				
			    ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, arrConfigurazioni);
			    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 

			    return dataAdapter;
			}
    }
