/*
 * Hosts the general settings fragment declared in the layout. The window is full screen with an
 * orientation fixed by the device preferences, the app locale is applied, and the action bar shows
 * a logo and an up arrow. Resume and pause are forwarded to the fragment's own handlers, and the
 * up arrow finishes the activity.
 */
package it.syriza.android.baccodroid.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.fragment.SettingsFragment;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;

public class SettingsActivity extends AppCompatActivity 
{

	SettingsFragment mySettingsFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
			// Set before super.onCreate and setContentView, so the window is configured before any
			// content is attached.
			GlobalSupport.setWindowFullScreen(this.getWindow());
		
			super.onCreate(savedInstanceState);
			
			if (DevicePreferencies.IsScreenOrientationPortrait)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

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
			
			GlobalSupport.setActionBarBackground(SettingsActivity.this, getSupportActionBar());
			
			setContentView(R.layout.bd_activity_settings);
			
			// Can only be found after setContentView has inflated the layout; a null result makes
			// onResume and onPause skip the forwarding.
			mySettingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.bd_fragment_activity_settings);
			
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
	        			// Up ends this screen instead of navigating to a declared parent activity.
	        			this.finish();
	        			return true;
	        		default:
	        			return super.onOptionsItemSelected(item);
	        	}
		}

}
