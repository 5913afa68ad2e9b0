/*
 * Reads whether statistics are chosen; the value is true when the preference has never been set.
 */
package com.jallevo.educatednumbers;

import android.content.*;

public class StatsPreferences {

    public static boolean isStatsEnabled(Context context) {
        return AppUtils.getPreferences(context).getBoolean("usrChooseStats", true);
    }
}
