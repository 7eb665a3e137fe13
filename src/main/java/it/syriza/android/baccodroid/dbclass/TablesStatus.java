/*
 * Declares an empty class with no fields or methods.
 */
package it.syriza.android.baccodroid.dbclass;

public class TablesStatus {
}
