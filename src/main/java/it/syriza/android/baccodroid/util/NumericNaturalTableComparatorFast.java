/*
 * Sorts Table objects by their number string in natural order. Only the leading run of all-digit
 * or all-non-digit characters is compared: as integers when both runs are digits, and as text
 * otherwise. Ties are broken by total string length.
 */
package it.syriza.android.baccodroid.util;

import it.syriza.android.baccodroid.dbclass.Table;

import java.util.Comparator;

public class NumericNaturalTableComparatorFast implements Comparator<Table> {
    @Override
    public int compare(Table source1, Table source2) {
    	String char1;
		String char2;
		char tempsourcechar1;
		char tempsourcechar2;
		char tempchar1[];
		char tempchar2[];
		int numBase1;
		int numBase2;
		String tempStringBaccodroid1;
		String tempStringBaccodroid2;
		final int basecharnumber1;
		final int basecharnumber2;
		int basecharnumber1a;
		int basecharnumber2a;
		// Null tables or null numbers compare as equal instead of throwing.
		if (source1 == null) {
			return 0;
		}
		if (source2 == null) {
			return 0;
		}
		if (source1.getNumber() == null) {
			return 0;
		}
		if (source2.getNumber() == null) {
			return 0;
		}
		char1 = source1.getNumber();
		char2 = source2.getNumber();
		basecharnumber1 = char1.length();
		basecharnumber2 = char2.length();
		if (basecharnumber1 > 0 && basecharnumber2 > 0) {
			tempsourcechar1 = char1.charAt(0);
			tempsourcechar2 = char2.charAt(0);
			// The buffers span the whole string, and slots past the run stay zero chars, which
			// trim removes below.
			tempchar1 = new char[basecharnumber1];
			tempchar2 = new char[basecharnumber2];
			// Copia il primo blocco omogeneo (solo cifre o solo non cifre)
			for (int i = 0; i < basecharnumber1; ) {
				tempchar1[i++] = tempsourcechar1;
				if (i >= basecharnumber1) {
					break;
				}
				tempsourcechar1 = char1.charAt(i);
				// The run stops where digit status changes, so "12B" copies "12".
				if (Character.isDigit(tempsourcechar1) != Character.isDigit(tempchar1[0])) {
					break;
				}
			}
			for (basecharnumber2a = 0; basecharnumber2a < basecharnumber2; ) {
				tempchar2[basecharnumber2a++] = tempsourcechar2;
				if (basecharnumber2a >= basecharnumber2) {
					break;
				}
				tempsourcechar2 = char2.charAt(basecharnumber2a);
				if (Character.isDigit(tempsourcechar2) != Character.isDigit(tempchar2[0])) {
					break;
				}
			}
			tempStringBaccodroid1 = new String(tempchar1).trim();
			tempStringBaccodroid2 = new String(tempchar2).trim();
			if (Character.isDigit(tempchar1[0]) && Character.isDigit(tempchar2[0])) {
				numBase1 = Integer.parseInt(tempStringBaccodroid1);
				numBase2 = Integer.parseInt(tempStringBaccodroid2);
				if (numBase1 == numBase2) {
					// Equal numbers fall back to length: "5" against "5A" gives 1 - 2 = -1.
					return basecharnumber1 - basecharnumber2;
				}
				if (numBase1 < numBase2) {
					return -1;
				}
				return 1;
			}
			else {
				// At least one run is text here, so "A10" against "A9" ties on "A" and returns 3 -
				// 2 = 1.
				basecharnumber1a = tempStringBaccodroid1.compareTo(tempStringBaccodroid2);
				if (basecharnumber1a != 0) {
					return basecharnumber1a;
				}
				return basecharnumber1 - basecharnumber2;
			}
		}
		// Reached when a string is empty: "" against "3" gives 0 - 1 = -1.
		return basecharnumber1 - basecharnumber2;
    }
}
