/*
 * Hosts the POS settings fragment declared in the layout, inside a full-screen window with a fixed
 * orientation taken from the device preferences. It also applies the app locale and an action bar
 * with logo and up arrow. Resume and pause are passed on to the fragment, and the up arrow closes
 * the screen.
 */
package it.syriza.android.baccodroid.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.fragment.PosSettingsFragment;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;

public class PosSettingsActivity extends AppCompatActivity 
{

	PosSettingsFragment mySettingsFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
			// Called before super.onCreate and setContentView, so the window is set up before any
			// content is attached.
			GlobalSupport.setWindowFullScreen(this.getWindow());
		
			super.onCreate(savedInstanceState);
			
			if (DevicePreferencies.IsScreenOrientationPortrait)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			// The locale is applied before the content view is inflated, so the layout strings
			// come out in the chosen language.
			LocaleSupport.setLocaleForThisActivity(this, getBaseContext());
  			ActionBar ab = getSupportActionBar();
			
			if (ab != null)
				{
					ab.setHomeButtonEnabled(true);
					ab.setDisplayShowHomeEnabled(true);
					ab.setDisplayHomeAsUpEnabled(true);
					ab.setDisplayUseLogoEnabled(true);
					ab.setLogo(R.drawable.icon);
				}
			
			GlobalSupport.setActionBarBackground(PosSettingsActivity.this, getSupportActionBar());
			
			setContentView(R.layout.bd_activity_pos_settings);
			
			// The fragment comes from the layout, so it can only be looked up after
			// setContentView; if it is missing it stays null and the lifecycle forwarding below is
			// skipped.
			mySettingsFragment = (PosSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.bd_fragment_activity_pos_settings);
			
	}

	@Override
	protected void onResume() 
		{
			super.onResume();
			
			if (mySettingsFragment != null)
				mySettingsFragment.SettingsOnResume();
			
		}
	
	@Override
	protected void onPause()
		{
			super.onPause();
			
			if (mySettingsFragment != null)
				mySettingsFragment.SettingsOnPause();
			
		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
	        switch (item.getItemId())
	        	{
	        		case android.R.id.home:
	        			// Up just ends this activity and returns to whatever screen is beneath it.
	        			this.finish();
	        			return true;
	        		default:
	        			return super.onOptionsItemSelected(item);
	        	}
		}

}
