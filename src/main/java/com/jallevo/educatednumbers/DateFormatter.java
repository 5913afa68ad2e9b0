/*
 * Turns a stored yyyy-MM-dd date into the device locale's short date format, and returns the input
 * unchanged when it does not parse.
 */
package com.jallevo.educatednumbers;

import java.text.*;
import java.util.*;

public class DateFormatter {

    public static String formatDate(String date) {
        try {
            return DateFormat.getDateInstance(DateFormat.SHORT).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
