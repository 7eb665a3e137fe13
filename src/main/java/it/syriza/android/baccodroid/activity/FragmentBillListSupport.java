/*
 * Declares an empty FragmentActivity subclass with no behaviour of its own.
 */
package it.syriza.android.baccodroid.activity;

import androidx.fragment.app.FragmentActivity;

public class FragmentBillListSupport extends FragmentActivity {
}
