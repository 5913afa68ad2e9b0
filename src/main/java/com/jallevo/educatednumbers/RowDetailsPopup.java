/*
 * Lists the dates of in-memory draws that contain a statistics row's number or pair, decoding the
 * row id the way StatsTable encodes it.
 */
package com.jallevo.educatednumbers;

import android.app.*;

import java.util.*;

public class RowDetailsPopup {

    /** The dates of the draws, newest first, that hold the row's number(s). */
    public static AlertDialog show(Activity activity, DrawInfo drawInfo, StatsHelper.MemoryData memoryData, int rowId, String filter,
                                   FilterOptions options, String title) {
        // Ids from 1000 upward decode as a pair: 12034 gives 12 and 34.
        int[] wanted = rowId < 1000 ? new int[]{rowId} : new int[]{rowId / 1000, rowId % 1000};
        StringBuilder dates = new StringBuilder();
        for (StatsHelper.Draw draw : memoryData.draws) {
            // Counts the draw's numbers equal to either wanted value. For a single number both
            // tests check the same value, so a draw holding it gives 1; for the pair 12-34, a draw
            // holding both gives 2.
            long found = Arrays.stream(draw.numbers).filter(n -> n == wanted[0] || n == wanted[wanted.length - 1]).count();
            // Every wanted number must be present, and user draws are skipped unless the options
            // take them.
            if ((options.userDraws || !draw.isUser) && found == wanted.length) {
                dates.append(DateFormatter.formatDate(draw.date)).append('\n');
            }
        }
        String numbers = rowId < 1000 ? "" + rowId : wanted[0] + "-" + wanted[1];
        return new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.drawsOf, numbers))
                .setMessage(dates.toString().trim()).setPositiveButton(android.R.string.ok, null).show();
    }
}
