/*
 * Plain mutable holder for three ApplicationVersion values: BaccoMobileServerVersion,
 * WcfServiceVersion and BaccoDroidUpToDateVersion. Each getter returns the value last set, or null
 * if its setter was never called. Nothing here checks or compares the versions.
 */
package it.syriza.android.baccodroid.util;

import it.syriza.android.library.ApplicationVersion;

public class ServerVersion {
    private ApplicationVersion BaccoMobileServerVersion;
    private ApplicationVersion WcfServiceVersion;
    private ApplicationVersion BaccoDroidUpToDateVersion;

    public ApplicationVersion getBaccoMobileServerVersion() {
        return BaccoMobileServerVersion;
    }

    public void setBaccoMobileServerVersion(ApplicationVersion baccoMobileServerVersion) {
        BaccoMobileServerVersion = baccoMobileServerVersion;
    }

    public ApplicationVersion getWcfServiceVersion() {
        return WcfServiceVersion;
    }

    public void setWcfServiceVersion(ApplicationVersion wcfServiceVersion) {
        WcfServiceVersion = wcfServiceVersion;
    }

    public ApplicationVersion getBaccoDroidUpToDateVersion() {
        return BaccoDroidUpToDateVersion;
    }

    public void setBaccoDroidUpToDateVersion(ApplicationVersion baccoDroidUpToDateVersion) {
        BaccoDroidUpToDateVersion = baccoDroidUpToDateVersion;
    }

}
