/*
 * Builds the POS payment settings screen and keeps each preference's summary text in step with its
 * stored value. onCreatePreferences inflates the preferences, reads a POS configuration XML string
 * from the database, and parses it into the device names offered by the POS list. The change
 * listener and SettingsOnResume share the same summary-refresh logic. The host must call
 * SettingsOnResume and SettingsOnPause as a pair, and only after onCreatePreferences has assigned
 * the preference fields.
 */
package it.syriza.android.baccodroid.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.PosConfig;
import it.syriza.android.baccodroid.shared.DevicePreferencies;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class PosSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * These keys are passed to findPreference, so they must match the keys declared in the
     * pos_preferences resource.
     */
    public static String POS_PAYMENT_POS_ECRID_PREF_ID = "posPaymentEcrId";
    public static String POS_PAYMENT_POS_NAME_PREF_Default  = "---";
    public static String POS_PAYMENT_POS_ECRID_PREF_Default  = "00000000";

    public static String POS_PAYMENT_POS_NAME_PREF_ID = "posPaymentPosName";
    public static String POS_PAYMENT_ALLOWCUSTOMAMOUNT_PREF_ID = "posPaymentAllowCustomAmount";
    public static Boolean POS_PAYMENT_ALLOWCUSTOMAMOUNT_PREF_Default  = false;

    private ListPreference mPosPaymentChoosePosName;
    private EditTextPreference mPosPaymentEcrId;
    private CheckBoxPreference mPosPaymentAllowCustomAmount;
    private SharedPreferences mPrefs;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        // Only the three known keys are handled; any other key is ignored.
        if (key.equals(POS_PAYMENT_POS_NAME_PREF_ID)) {
            try {
                // getEntry returns null when the stored value is not among the entries, for
                // example a device removed from the configuration; toString then throws, and the
                // catch shows the placeholder.
                mPosPaymentChoosePosName.setSummary(mPosPaymentChoosePosName.getEntry().toString());
            }
            catch (Exception e)
            {
                mPosPaymentChoosePosName.setSummary(POS_PAYMENT_POS_NAME_PREF_Default);
            }
        }
        else if (key.equals(POS_PAYMENT_POS_ECRID_PREF_ID)) {
            try {
                mPosPaymentEcrId.setSummary(mPosPaymentEcrId.getText());
            }
            catch (Exception e)
            {
                mPosPaymentEcrId.setSummary(POS_PAYMENT_POS_ECRID_PREF_Default);
            }
        }
        else if (key.equals(POS_PAYMENT_ALLOWCUSTOMAMOUNT_PREF_ID)) {
            try {
                // The summary shows the checkbox's title rather than its checked state; the
                // fallback writes "0" because the default is false.
                mPosPaymentAllowCustomAmount.setSummary(mPosPaymentAllowCustomAmount.getTitle());
            }
            catch (Exception e)
            {
                mPosPaymentAllowCustomAmount.setSummary(POS_PAYMENT_ALLOWCUSTOMAMOUNT_PREF_Default?"1":"0");
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pos_preferences);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        PosConfig itm_posCfg = null;
        mPosPaymentChoosePosName = findPreference(POS_PAYMENT_POS_NAME_PREF_ID);
        // The adapter is opened, queried once and closed before any parsing happens.
        BaccoDBAdapter adapter = new BaccoDBAdapter(
                getActivity().getApplicationContext(),
                DevicePreferencies.DemoMode); //apre in scrittura
        adapter.openForWrite();
        String XML_posCfg = adapter.queryPosConfig();
        adapter.close();
        // A missing configuration is treated like an empty one, so parsing is skipped and
        // itm_posCfg stays null.
        if (XML_posCfg == null)
            XML_posCfg = "";
        if (!XML_posCfg.equals("")) {
            try {
                // only keep the configuration once it has been parsed successfully
                PosConfig parsedCfg = new PosConfig();
                parsedCfg.parse(new StringReader(XML_posCfg)); //xml.pull
                // Assigned only after parse returns, so a parse exception leaves itm_posCfg null
                // and the list holds just the placeholder.
                itm_posCfg = parsedCfg;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        List<CharSequence> displayedList = new ArrayList<>();
        // The placeholder always comes first, so the list is never empty; for example, devices A
        // and B give the entries "---", "A" and "B".
        displayedList.add(POS_PAYMENT_POS_NAME_PREF_Default);
        if (itm_posCfg != null) {
            if (itm_posCfg.getDevices() != null) {
                for (PosConfig.Device itm : itm_posCfg.getDevices()) {
                    displayedList.add(itm.getName());
                }
            }
        }
        CharSequence[] displayedListArray = displayedList.toArray(new CharSequence[displayedList.size()]);
        mPosPaymentChoosePosName.setEntries(displayedListArray);
        // Entries and values are the same array, so the stored preference value is the device name
        // itself.
        mPosPaymentChoosePosName.setEntryValues(displayedListArray);
        mPosPaymentEcrId = findPreference(POS_PAYMENT_POS_ECRID_PREF_ID);
        mPosPaymentEcrId.setDefaultValue(POS_PAYMENT_POS_ECRID_PREF_Default);
        String tmpValue = mPosPaymentEcrId.getText();
        // A missing text or the value "0" is replaced with "00000000"; setText also persists it.
        if ( (tmpValue == null) || (tmpValue.equals("0")) ) {
            mPosPaymentEcrId.setText(POS_PAYMENT_POS_ECRID_PREF_Default);
        }
        mPosPaymentAllowCustomAmount = findPreference(POS_PAYMENT_ALLOWCUSTOMAMOUNT_PREF_ID);
        mPosPaymentAllowCustomAmount.setDefaultValue(POS_PAYMENT_ALLOWCUSTOMAMOUNT_PREF_Default);
    }

    /**
     * Registers this fragment for change callbacks and then sets all three summaries once. Each
     * summary uses the same fallback as onSharedPreferenceChanged, so the screen is correct before
     * any value changes.
     */
    public void SettingsOnResume() {
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        try {
            mPosPaymentChoosePosName.setSummary(mPosPaymentChoosePosName.getEntry().toString());
        }
        catch (Exception e)
        {
            mPosPaymentChoosePosName.setSummary(POS_PAYMENT_POS_NAME_PREF_Default);
        }
        try {
            mPosPaymentEcrId.setSummary(mPosPaymentEcrId.getText());
        }
        catch (Exception e)
        {
            mPosPaymentEcrId.setSummary(POS_PAYMENT_POS_ECRID_PREF_Default);
        }
        try {
            mPosPaymentAllowCustomAmount.setSummary(mPosPaymentAllowCustomAmount.getTitle());
        }
        catch (Exception e)
        {
            mPosPaymentAllowCustomAmount.setSummary(POS_PAYMENT_ALLOWCUSTOMAMOUNT_PREF_Default?"1":"0");
        }
    }

    /**
     * Unregisters the listener registered in SettingsOnResume, so no summary updates arrive while
     * the screen is paused.
     */
    public void SettingsOnPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

}
