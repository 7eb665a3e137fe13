/*
 * Orders OrderList items by the string form of their sottoconto ID. The leading block of digits or
 * non-digits is compared numerically when both blocks are digits and as text otherwise, and equal
 * blocks are settled by the length of the whole ID string. A null item or null descrizione on
 * either side gives 0.
 */
package it.syriza.android.baccodroid.util;

import it.syriza.android.baccodroid.post.OrderList;

import java.util.Comparator;

public class StringNaturalOrderListComparatorSottoConto implements Comparator<OrderList> {
    @Override
    public int compare(OrderList source1, OrderList source2) {
		// ******************************************** Controllo PRECONDIZIONI **************************************************************
		if (source1 == null) {
			return 0;
		}
		if (source2 == null) {
			return 0;
		}
		if (source1.getDescrizione() == null) {
			return 0;
		}
		if (source2.getDescrizione() == null) {
			return 0;
		}

		//********************************** Confronto sugli ID dei sottoconti *********************************************************************************
			
			String char1			= String.valueOf(source1.getIDSottoConto());
			// String.valueOf turns the ID into text so the block splitting below works on its
			// characters; an ID of 12 becomes "12".
			String char2			= String.valueOf(source2.getIDSottoConto());
			
			final int basecharnumber1	= char1.length();
			final int basecharnumber2	= char2.length();
			
			if(basecharnumber1 > 0 && basecharnumber2 > 0) {
				
				char tempsourcechar1	= char1.charAt(0);
				char tempsourcechar2	= char2.charAt(0);
				
				// Trailing slots in these full-length buffers stay zero chars until trim removes
				// them.
				char tempchar1[]	= new char[basecharnumber1];
				char tempchar2[]	= new char[basecharnumber2];
				
				int i=0;
				
				while(i < basecharnumber1) {
					tempchar1[i++]	= tempsourcechar1;
					
					if(i >= basecharnumber1) break;
					
					tempsourcechar1	= char1.charAt(i);
					
					if(Character.isDigit(tempsourcechar1) != Character.isDigit(tempchar1[0])) break;
				}
				
				// Resetting i reuses the counter for the second string's block.
				i=0;
						
				while(i < basecharnumber2) {
					tempchar2[i++]	= tempsourcechar2;
					
					if(i >= basecharnumber2) break;
					
					tempsourcechar2	= char2.charAt(i);
					
					if(Character.isDigit(tempsourcechar2) != Character.isDigit(tempchar2[0])) break;
				}
				
				String tempStringBaccodroid1	= new String(tempchar1).trim();
				String tempStringBaccodroid2	= new String(tempchar2).trim();
				
				if(Character.isDigit(tempchar1[0]) && Character.isDigit(tempchar2[0])) {
					
					final int numBase1	= Integer.parseInt(tempStringBaccodroid1);
					final int numBase2	= Integer.parseInt(tempStringBaccodroid2);
					
					if(numBase1 == numBase2) {
						// Same value but different length, such as "7" and "07", gives 1 - 2 = -1.
						return basecharnumber1 - basecharnumber2;
					}
					
					else if(numBase1 < numBase2) {
						return -1;
					}
					else {
						return 1;
					}
				}
			
				// Ci sono caratteri nelle stringhe
				else {
					// A minus sign is not a digit, so "-5" forms the text block "-", and against
					// "3" it gives '-' - '3' = -6.
					final int basecharnumber1a	= tempStringBaccodroid1.compareTo(tempStringBaccodroid2);
					
					if(basecharnumber1a != 0) return basecharnumber1a;
					
					return basecharnumber1 - basecharnumber2;
				}
			}
			else {
				return basecharnumber1 - basecharnumber2;
			}
    }
}
