/*
 * Declares an interface with no methods, usable only as a type marker.
 */
package it.syriza.android.baccodroid.activity;

public interface GetAPKAggiornatoAsyncTask {
}
