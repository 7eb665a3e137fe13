/*
 * Mutable holder for one String key and one String value; both start null with the empty
 * constructor.
 */
package it.syriza.android.baccodroid.util;

public class Pair
{
	private String Key;
	private String Value;

	public Pair() { }
	public Pair(String key, String value) { setKey(key); setValue(value); }

	public String getKey() { return Key; }
	public void setKey(String key) { Key = key; }
	public String getValue() { return Value; }
	public void setValue(String value) { Value = value; }
}
