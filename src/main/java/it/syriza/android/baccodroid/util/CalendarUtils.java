/*
 * Converts a java.util.Calendar day-of-week constant, where Sunday comes first, into a numbering
 * that starts on Monday.
 */
package it.syriza.android.baccodroid.util;

import java.util.Calendar;

public class CalendarUtils {
    /**
    * @return Il numero del giorno della settimana da 1 (Lunedi') a 7 (Domenica), partendo dalla costante di Calendar
    */
    public static int getDayOfWeekFrom1to7(int CalendarConstantDayOfWeek) {
        // Any value that is not a Calendar day constant keeps this default and maps to 1, the same
        // as Monday.
        int dayOfWeek = 1;
        switch (CalendarConstantDayOfWeek) {
            case Calendar.MONDAY:
                dayOfWeek = 1;
                break;
            case Calendar.TUESDAY:
                dayOfWeek = 2;
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = 3;
                break;
            case Calendar.THURSDAY:
                dayOfWeek = 4;
                break;
            case Calendar.FRIDAY:
                dayOfWeek = 5;
                break;
            case Calendar.SATURDAY:
                dayOfWeek = 6;
                break;
            // Calendar.SUNDAY is 1, so it moves to the end of the week: SUNDAY gives 7 and MONDAY
            // (2) gives 1.
            case Calendar.SUNDAY:
                dayOfWeek = 7;
                break;
        }
        return dayOfWeek;
    }
}
