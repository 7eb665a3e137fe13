/*
 * Shows a full-screen, untitled screen with two waiting messages passed in as the intent extras
 * "waiting_message1" and "waiting_message2". The back key is swallowed, so the user cannot leave
 * the screen with it; closing it is left to whatever finishes it.
 */
package it.syriza.android.baccodroid.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.shared.GlobalSupport;

/**
 * This class represents the activity showing the waiting messages
 */
public class WaitActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
		GlobalSupport.setWindowFullScreen(this.getWindow()); 		

		setContentView(R.layout.bd_activity_wait); 
		Bundle bundle = this.getIntent().getExtras();
		
		// If a key is absent, getString returns null and the matching TextView simply shows empty
		// text.
		String msg1 = bundle.getString("waiting_message1");
		String msg2 = bundle.getString("waiting_message2");
		TextView textViewMsg1 = (TextView)findViewById(R.id.bd_activity_wait_textview1);
		textViewMsg1.setText(msg1);	
		TextView textViewMsg2 = (TextView)findViewById(R.id.bd_activity_wait_textview2);
		textViewMsg2.setText(msg2);	
	}	
			
	static WaitActivity newInstance(int index) {
    	Log.w("BaccoDroid", "WaitActivity newInstance()");
        WaitActivity f = new WaitActivity();

        return f;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bd_activity_wait, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean res = super.onKeyDown(keyCode, event);
		return res;
		
	}
	
	// The back key is ignored while waiting
	@Override
	public void onBackPressed() {		
		
	}
	
}
