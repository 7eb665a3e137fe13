/*
 * Shows the app's settings screen from an XML preference resource and keeps each setting's summary
 * line in step with the value stored in the default shared preferences. onCreatePreferences looks
 * up the preference widgets and seeds the log directory. It also fills the IPv4 and IPv6 interface
 * lists with the names of the device's interfaces. The host must call SettingsOnResume and
 * SettingsOnPause itself. Between those two calls the fragment listens for preference changes and
 * rewrites only the summary of the key that changed. The public static fields give other code the
 * preference keys, defaults and list codes.
 */
package it.syriza.android.baccodroid.fragment;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.library.NetworkUtils;

import java.io.File;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own change listener, but it is registered only inside SettingsOnResume, so summaries
 * stay fixed until the host calls that method.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Each *_PREF_ID string must match a key in the preferences XML, because findPreference looks
	 * widgets up by these exact keys and the casts that follow need a match. These fields are
	 * public static but not final, so other code can reassign them.
	 */
	public static String LOG_ENABLED_PREF_ID = "log_enabled";
	public static boolean LOG_ENABLED_PREF_DEFAULT = false;

	public static String LOG_DIRECTORY_PREF_ID = "log_directory";

	public static String SERVERIP_PREF_ID = "serverIPPref";
	public static String SERVERIP_PREF_DEFAULT = "192.168.1.10";

	public static String CONNTIMEOUT_PREF_ID = "connTimeoutPref";
	public static int CONNTIMEOUT_PREF_DEFAULT = 30;

	public static String READTIMEOUT_PREF_ID = "readTimeoutPref";
	public static int READTIMEOUT_PREF_DEFAULT = 30;

	public static String JSONPORT_PREF_ID = "jsonPortPref";
	public static int JSONPORT_PREF_DEFAULT = 10034;
	
	public static String STREAMPORT_PREF_ID = "streamPortPref";
	public static int STREAMPORT_PREF_DEFAULT = 10035;

	public static String DEMO_PREF_ID = "demoPref";
	public static boolean DEMO_PREF_DEFAULT = true;

	public static String LANGUAGE_PREF_ID = "languagePref";
	public static String LANGUAGE_PREF_DEFAULT = "it";

	/**
	 * Stored value that onSharedPreferenceChanged compares against to pick the landscape label;
	 * any other value is shown as portrait.
	 */
	public static String SCREEN_ORIENTATION_PREF_LANDSCAPE = "landscape";
	public static String SCREEN_ORIENTATION_PREF_ID = "screen_orientationPref";
	public static String SCREEN_ORIENTATION_PREF_DEFAULT ="portrait";

	public static String MULTI_LINE_LIST_MENU_PREF_ID = "menu_list_item_multi_line";
	public static boolean MULTI_LINE_LIST_MENU_PREF_DEFAULT = true;

	public static String MULTI_LINE_GRID_BILL_PREF_ID = "bill_list_item_multi_line";
	public static boolean MULTI_LINE_GRID_BILL_PREF_DEFAULT = true;

	/**
	 * Single-letter codes stored by this list preference; the default is the same code as the
	 * "disabled" choice.
	 */
	public static String VISUA_GROUPE_ID = "AllGroupPref";
	public static String VISUA_GROUPE_PREF_DEFAULT = "A";	
	public static String VISUA_GROUPE_Disattivato  = "A";
	public static String VISUA_GROUPE_FirstPosit   = "B";
	public static String VISUA_GROUPE_LastPosit    = "C";
	
	public static String SYNCRO_AUTO_ID = "syncroAutoPref";
	public static String SYNCRO_AUTO_PREF_Default = "A";	
	public static String SYNCRO_AUTO_NoSincro    = "A";
	public static String SYNCRO_AUTO_Chiedi      = "B";
	public static String SYNCRO_AUTO_Sempre      = "C";
		
	/**
	 * Four codes, A to D, each mapped to its own summary string in SettingsOnResume.
	 */
	public static String IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_ID = "ipextensionsChooseForcedIPInterfacePref";
	public static String IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_Default = "A";
	public static String IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_None        = "A";
	public static String IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_IPV4DetectInterface = "B";
	public static String IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_IPV4SelectInterface = "C";
	public static String IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_IPV6SelectInterface = "D";
	
	/**
	 * The default "1" selects the first interface, because the entry values built in
	 * onCreatePreferences start at 1.
	 */
	public static String IP_EXTENSIONS_IPV4_INTERFACE_PREF_ID = "ipextensionsIPV4InterfacePref";
	public static String IP_EXTENSIONS_IPV4_INTERFACE_PREF_Default = "1";	

	public static String IP_EXTENSIONS_IPV6_INTERFACE_PREF_ID = "ipextensionsIPV6InterfacePref";
	public static String IP_EXTENSIONS_IPV6_INTERFACE_PREF_Default = "1";	
		
	/**
	 * Default shared preferences, set in onCreatePreferences; SettingsOnResume and the listener
	 * read every value through it, so onCreatePreferences must run first.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Fallback log path, computed once in onCreatePreferences and reused whenever no log directory
	 * is stored.
	 */
	private String systemLogDirectory;

	private EditTextPreference mServerIPPreference;
	private EditTextPreference mConnTimeoutPreference;
	private EditTextPreference mReadTimeoutPreference;
	private EditTextPreference mJsonPortPreference;
	private EditTextPreference mStreamPortPreference;

	private ListPreference mLanguagePreference;

	private ListPreference mScreenOrientationPreference;
	
	private EditTextPreference mLogDirectoryPreference;
	
	private ListPreference mVisuaGruppoCompleto;

	private ListPreference mSyncroAuto;
	
	private ListPreference mIpExtensionsChooseForcedIpInterface;
	private ListPreference mIpExtensionsIPV4Interface;
	private ListPreference mIpExtensionsIPV6Interface;
		
	/**
	 * Every findPreference below depends on the XML being inflated first; if it is not, they
	 * return null and the casts and later setSummary calls fail.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		mLanguagePreference = (ListPreference) findPreference(LANGUAGE_PREF_ID);
		
		mScreenOrientationPreference = (ListPreference) findPreference(SCREEN_ORIENTATION_PREF_ID);
		
		mServerIPPreference = (EditTextPreference) findPreference(SERVERIP_PREF_ID);
		mConnTimeoutPreference = (EditTextPreference) findPreference(CONNTIMEOUT_PREF_ID);
		mReadTimeoutPreference = (EditTextPreference) findPreference(READTIMEOUT_PREF_ID);
		mJsonPortPreference = (EditTextPreference) findPreference(JSONPORT_PREF_ID);
		mStreamPortPreference = (EditTextPreference) findPreference(STREAMPORT_PREF_ID);
		
		// The log directory gets its default from external storage at runtime, and an absent or
		// empty text is replaced with that path, so the field is never shown blank after creation.
		mLogDirectoryPreference = (EditTextPreference) findPreference(LOG_DIRECTORY_PREF_ID);
		systemLogDirectory = getDefaultLogDirectory();
		mLogDirectoryPreference.setDefaultValue(systemLogDirectory);
		String logDirectory = mLogDirectoryPreference.getText();
		// setText also persists the value; the listener is not registered yet, so the summary
		// appears only after SettingsOnResume.
		if (logDirectory == null) {
			mLogDirectoryPreference.setText(systemLogDirectory);
		}
		else {
			if (logDirectory.equals("")) {
				mLogDirectoryPreference.setText(systemLogDirectory);
			}
		}

		mVisuaGruppoCompleto = (ListPreference) findPreference(VISUA_GROUPE_ID);
		
		mSyncroAuto = (ListPreference) findPreference(SYNCRO_AUTO_ID);
		
		mIpExtensionsChooseForcedIpInterface = (ListPreference) findPreference(IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_ID);
		
		mIpExtensionsIPV4Interface = (ListPreference) findPreference(IP_EXTENSIONS_IPV4_INTERFACE_PREF_ID);
		
		// If enumerating the interfaces throws SocketException, the list keeps whatever entries it
		// already had and only the stack trace is printed.
		try {
			List<String> interfaceNamesList = NetworkUtils.EnumIPV4Intefaces();
			ArrayList<String> interfaceValuesList = new ArrayList<>();
	        // The counter builds one value per name, so ["eth0","wlan0"] gives ["1","2"]; only the
	        // count of names matters, which is why the iterator's element is discarded.
	        int indice = 1;
			// Entry values are the 1-based positions of the interfaces
			Iterator iterator = interfaceNamesList.iterator();
		    while(iterator.hasNext()){
		        iterator.next();
		        String value = String.format("%d", indice);
		        interfaceValuesList.add(value);
		        indice += 1;
		    }

			// Entries (names shown to the user) and entry values (stored indexes) have the same
			// length and order, so position i in one pairs with position i in the other.
			CharSequence[] mEntryInterfaces = interfaceNamesList.toArray(new CharSequence[interfaceNamesList.size()]);
			CharSequence[] mEntryIndiceInterfaces = interfaceValuesList.toArray(new CharSequence[interfaceValuesList.size()]);

			mIpExtensionsIPV4Interface.setEntries(mEntryInterfaces);
			mIpExtensionsIPV4Interface.setEntryValues(mEntryIndiceInterfaces);

		} catch (SocketException e) {
			e.printStackTrace();
		}
	
		// Same indexing as the IPv4 list: for n names the entry values are "1" through "n".
		mIpExtensionsIPV6Interface = (ListPreference) findPreference(IP_EXTENSIONS_IPV6_INTERFACE_PREF_ID);	
		try {
			List<String> interfaceIPV6NamesList = NetworkUtils.EnumIPV6Intefaces();
			ArrayList<String> interfaceIPV6ValuesList = new ArrayList<String>();
	        int indice = 1;
			Iterator iterator= interfaceIPV6NamesList.iterator(); //getting the iterator
		    while(iterator.hasNext()){
		        iterator.next();
		        String value = String.format("%d", indice);
		        interfaceIPV6ValuesList.add(value);
		        indice += 1;
		    }

			CharSequence[] mEntryInterfacesIPV6 = interfaceIPV6NamesList.toArray(new CharSequence[interfaceIPV6NamesList.size()]);
			CharSequence[] mEntryIndiceInterfacesIPV6 = interfaceIPV6ValuesList.toArray(new CharSequence[interfaceIPV6ValuesList.size()]);
			mIpExtensionsIPV6Interface.setEntries(mEntryInterfacesIPV6);
			mIpExtensionsIPV6Interface.setEntryValues(mEntryIndiceInterfacesIPV6);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Not a lifecycle override; the host calls it on resume. It registers this listener and
	 * refreshes every summary, because changes made while no listener was registered were never
	 * shown.
	 */
	public void SettingsOnResume() {

		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
       	
		mLanguagePreference.setSummary(mPrefs.getString(LANGUAGE_PREF_ID, LANGUAGE_PREF_DEFAULT));

		mServerIPPreference.setSummary(mPrefs.getString(SERVERIP_PREF_ID, SERVERIP_PREF_DEFAULT));
		// The numeric settings are read with getInt and shown as decimal text, e.g. the JSON port
		// default gives the summary "10034".
		mJsonPortPreference.setSummary(String.format("%d", mPrefs.getInt(JSONPORT_PREF_ID, JSONPORT_PREF_DEFAULT))); 
		mStreamPortPreference.setSummary(String.format("%d", mPrefs.getInt(STREAMPORT_PREF_ID, STREAMPORT_PREF_DEFAULT))); 
		mConnTimeoutPreference.setSummary(String.format("%d", mPrefs.getInt(CONNTIMEOUT_PREF_ID, CONNTIMEOUT_PREF_DEFAULT))); 
		mReadTimeoutPreference.setSummary(String.format("%d", mPrefs.getInt(READTIMEOUT_PREF_ID, READTIMEOUT_PREF_DEFAULT))); 

		// Shows the fallback path computed at creation when no log directory is stored.
		mLogDirectoryPreference.setSummary(mPrefs.getString(LOG_DIRECTORY_PREF_ID, systemLogDirectory));
		
		// The raw stored value is written first, then replaced just below by a localized label
		// chosen by comparing against "landscape".
		mScreenOrientationPreference.setSummary(mPrefs.getString(SCREEN_ORIENTATION_PREF_ID, SCREEN_ORIENTATION_PREF_DEFAULT));
		if (mPrefs.getString(SCREEN_ORIENTATION_PREF_ID, SCREEN_ORIENTATION_PREF_DEFAULT).equals("landscape")){
			mScreenOrientationPreference.setSummary(getString(R.string.screen_orientation_landscape));
		} else {
			mScreenOrientationPreference.setSummary(getString(R.string.screen_orientation_portrait));
		}
		
		// The requested orientation comes from the shared DevicePreferencies flag, not from the
		// preference value read just above.
		if (DevicePreferencies.IsScreenOrientationPortrait) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Maps code A, B or C to a label; any other stored value gets the same label as A.
		if (mPrefs.getString(VISUA_GROUPE_ID, VISUA_GROUPE_PREF_DEFAULT).equals(VISUA_GROUPE_Disattivato)) {
			mVisuaGruppoCompleto.setSummary(R.string.disable_visuaAllGroup);
		}
		else if (mPrefs.getString(VISUA_GROUPE_ID, VISUA_GROUPE_PREF_DEFAULT).equals(VISUA_GROUPE_FirstPosit)) {
			mVisuaGruppoCompleto.setSummary(R.string.pos_visuaAllGroup_first);
		}
		else if (mPrefs.getString(VISUA_GROUPE_ID, VISUA_GROUPE_PREF_DEFAULT).equals(VISUA_GROUPE_LastPosit)) {
			mVisuaGruppoCompleto.setSummary(R.string.pos_visuaAllGroup_last);
		}
		else {
			mVisuaGruppoCompleto.setSummary(R.string.disable_visuaAllGroup);
		}
		
		// Same mapping pattern for the sync choice: A, B or C, with unknown values shown like A.
		if (mPrefs.getString(SYNCRO_AUTO_ID, SYNCRO_AUTO_PREF_Default).equals(SYNCRO_AUTO_NoSincro)) {
			mSyncroAuto.setSummary(R.string.lblSincroNoSincro);
		}
		else if (mPrefs.getString(SYNCRO_AUTO_ID, SYNCRO_AUTO_PREF_Default).equals(SYNCRO_AUTO_Chiedi)) {
			mSyncroAuto.setSummary(R.string.lblSincroChiediConferma);
		}
		else if (mPrefs.getString(SYNCRO_AUTO_ID, SYNCRO_AUTO_PREF_Default).equals(SYNCRO_AUTO_Sempre)) {
			mSyncroAuto.setSummary(R.string.lblSincroOrdina);
		}
		else {
			mSyncroAuto.setSummary(R.string.lblSincroNoSincro);
		}		
		
		// This chain has no final else, so a value outside A to D leaves the summary unchanged.
		if (mPrefs.getString(IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_ID, IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_Default).equals(IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_None)) {
			mIpExtensionsChooseForcedIpInterface.setSummary(R.string.lblIpExtensionsPreferenceCategoryNone);
		}
		else if (mPrefs.getString(IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_ID, IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_Default).equals(IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_IPV4DetectInterface)) {
			mIpExtensionsChooseForcedIpInterface.setSummary(R.string.lblIpExtensionsPreferenceCategoryIPV4DetectInterface);
		}
		else if (mPrefs.getString(IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_ID, IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_Default).equals(IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_IPV4SelectInterface)) {
			mIpExtensionsChooseForcedIpInterface.setSummary(R.string.lblIpExtensionsPreferenceCategoryIPV4SelectInterface);
		}
		else if (mPrefs.getString(IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_ID, IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_Default).equals(IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_IPV6SelectInterface)) {
			mIpExtensionsChooseForcedIpInterface.setSummary(R.string.lblIpExtensionsPreferenceCategoryIPV6SelectInterface);
		}

		// getEntry returns null when the stored value is not among the current entry values, and
		// toString then throws. For example, stored "3" with only two interfaces enumerated
		// throws, and the catch blanks the summary.
		try {
			mIpExtensionsIPV4Interface.setSummary(mIpExtensionsIPV4Interface.getEntry().toString());
		}
		catch (Exception e) {
			mIpExtensionsIPV4Interface.setSummary("");
		}

		try {
			mIpExtensionsIPV6Interface.setSummary(mIpExtensionsIPV6Interface.getEntry().toString());
		}
		catch (Exception e) {
			mIpExtensionsIPV6Interface.setSummary("");
		}
	}
	/**
	 * Pairs with SettingsOnResume; after this call stored changes no longer update summaries until
	 * the next resume.
	 */
	public void SettingsOnPause() {

		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

	}
	/**
	 * Builds the path from the external storage root plus a "log-baccodroid" child. For example, a
	 * root of /storage/emulated/0 gives /storage/emulated/0/log-baccodroid. The directory is only
	 * named here, not created.
	 */
	public static String getDefaultLogDirectory() {

		String defaultBaseLogDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

		File dirBaseLog = new File(defaultBaseLogDirectory);
		File dirLog = new File(dirBaseLog, "log-baccodroid");

		return dirLog.getAbsolutePath();
	}
	/**
	 * Runs only while registered. It updates just the summary for the changed key, reading the new
	 * value through mPrefs; keys not listed here are ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) { 
		// Handle preference-change here ...

		if (key.equals(LANGUAGE_PREF_ID)) {
			mLanguagePreference.setSummary(mPrefs.getString(LANGUAGE_PREF_ID, LANGUAGE_PREF_DEFAULT));
		}
		else if (key.equals(SERVERIP_PREF_ID)) {
			mServerIPPreference.setSummary(mPrefs.getString(SERVERIP_PREF_ID, SERVERIP_PREF_DEFAULT));
		}
		else if (key.equals(JSONPORT_PREF_ID)) {
			mJsonPortPreference.setSummary(String.format("%d", mPrefs.getInt(JSONPORT_PREF_ID, JSONPORT_PREF_DEFAULT)));
		}
		else if (key.equals(STREAMPORT_PREF_ID)) {
			mStreamPortPreference.setSummary(String.format("%d", mPrefs.getInt(STREAMPORT_PREF_ID, STREAMPORT_PREF_DEFAULT)));
		}
		else if (key.equals(CONNTIMEOUT_PREF_ID)) {
			mConnTimeoutPreference.setSummary(String.format("%d", mPrefs.getInt(CONNTIMEOUT_PREF_ID, CONNTIMEOUT_PREF_DEFAULT))); 
		}
		else if (key.equals(READTIMEOUT_PREF_ID)) {
			mReadTimeoutPreference.setSummary(String.format("%d", mPrefs.getInt(READTIMEOUT_PREF_ID, READTIMEOUT_PREF_DEFAULT))); 
		}
		else if (key.equals(LOG_DIRECTORY_PREF_ID)) {
			mLogDirectoryPreference.setSummary(mPrefs.getString(LOG_DIRECTORY_PREF_ID, systemLogDirectory));
		}
		else if (key.equals(SCREEN_ORIENTATION_PREF_ID)) {
			// Any stored value other than "landscape" shows the portrait label.
			if (mPrefs.getString(SCREEN_ORIENTATION_PREF_ID, SCREEN_ORIENTATION_PREF_DEFAULT).equals(SCREEN_ORIENTATION_PREF_LANDSCAPE)){
				mScreenOrientationPreference.setSummary(getString(R.string.screen_orientation_landscape));
			} else {
				mScreenOrientationPreference.setSummary(getString(R.string.screen_orientation_portrait));
			}
		} 
		else if (key.equals(VISUA_GROUPE_ID)) {
			// Picks the label for the stored group-display code.
			if (mPrefs.getString(VISUA_GROUPE_ID, VISUA_GROUPE_PREF_DEFAULT).equals(VISUA_GROUPE_Disattivato)) {
				mVisuaGruppoCompleto.setSummary(R.string.disable_visuaAllGroup);
			}
			else if (mPrefs.getString(VISUA_GROUPE_ID, VISUA_GROUPE_FirstPosit).equals(VISUA_GROUPE_FirstPosit)) {
				mVisuaGruppoCompleto.setSummary(R.string.pos_visuaAllGroup_first);
			}
			else if (mPrefs.getString(VISUA_GROUPE_ID, VISUA_GROUPE_LastPosit).equals(VISUA_GROUPE_LastPosit)) {
				mVisuaGruppoCompleto.setSummary(R.string.pos_visuaAllGroup_last);
			}
		}
		else if (key.equals(SYNCRO_AUTO_ID)) {
			// Picks the label for the stored sync code.
			if (mPrefs.getString(SYNCRO_AUTO_ID, SYNCRO_AUTO_NoSincro).equals(SYNCRO_AUTO_NoSincro)) {
				mSyncroAuto.setSummary(R.string.lblSincroNoSincro);
			}
			else if (mPrefs.getString(SYNCRO_AUTO_ID, SYNCRO_AUTO_Chiedi).equals(SYNCRO_AUTO_Chiedi)) {
				mSyncroAuto.setSummary(R.string.lblSincroChiediConferma);
			}
			else if (mPrefs.getString(SYNCRO_AUTO_ID, SYNCRO_AUTO_Chiedi).equals(SYNCRO_AUTO_Sempre)) {
				mSyncroAuto.setSummary(R.string.lblSincroOrdina);
			}
		}
		else if (key.equals(IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_ID)) {
			// Uses the list's own entry text as the summary, not the fixed labels chosen in
			// SettingsOnResume.
			mIpExtensionsChooseForcedIpInterface.setSummary(mIpExtensionsChooseForcedIpInterface.getEntry().toString());
		}
		else if (key.equals(IP_EXTENSIONS_IPV4_INTERFACE_PREF_ID)) {
			// Same null-entry guard as in SettingsOnResume: a stored index with no matching entry
			// value leaves an empty summary.
			try {
				mIpExtensionsIPV4Interface.setSummary(mIpExtensionsIPV4Interface.getEntry().toString());
			}
			catch (Exception e) {
				mIpExtensionsIPV4Interface.setSummary("");
			}
		}
		else if (key.equals(IP_EXTENSIONS_IPV6_INTERFACE_PREF_ID)) {
			try {
				mIpExtensionsIPV6Interface.setSummary(mIpExtensionsIPV6Interface.getEntry().toString());
			}
			catch (Exception e) {
				mIpExtensionsIPV6Interface.setSummary("");
			}
		}
	}
}
