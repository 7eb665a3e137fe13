/*
 * Applies the language stored in the default shared preferences, or
 * SettingsFragment.LANGUAGE_PREF_DEFAULT when none is stored, to both the JVM default locale and
 * the resources of the given base context.
 */
package it.syriza.android.baccodroid.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import it.syriza.android.baccodroid.fragment.SettingsFragment;

import java.util.Locale;

public final class LocaleSupport {

    public static void setLocaleForThisActivity(final Context context,
                                                final Context baseContext) {
        final SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final String language = sharedPrefs.getString(
                SettingsFragment.LANGUAGE_PREF_ID,
                SettingsFragment.LANGUAGE_PREF_DEFAULT);
        // The stored value is used as a language code only, with no country part.
        final Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Only the locale is set on this Configuration before it is applied to baseContext's
        // resources, so strings resolved through them afterwards use the new language.
        final Configuration config = new Configuration();
        config.locale = locale;
        baseContext.getResources().updateConfiguration(config,
                baseContext.getResources().getDisplayMetrics());
    }

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private LocaleSupport() {
    }
}
