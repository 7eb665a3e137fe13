/*
 * Application class that starts ACRA crash reporting before handing over to the multidex
 * application's own onCreate.
 */
package it.syriza.android.baccodroid;

import androidx.multidex.MultiDexApplication;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports attach the last 200 logcat lines in long format, keeping only the BaccoDroid tag
 * at debug level and silencing every other tag.
 */
@ReportsCrashes(
        formKey = "ACRA_FORM_KEY_PLACEHOLDER",
        logcatArguments = {"-t", "200", "-v", "long", "BaccoDroid:D", "*:S"}
)
public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        super.onCreate();
    }

}
