/*
 * Writes CSV files to the app's external files directory: every stored draw, or the statistics
 * table as it is shown. Both go through write, which replaces any existing file and toasts its
 * path, or logs the failure under code 2.
 */
package com.jallevo.educatednumbers;

import android.app.*;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

public class DataExporter {

    public static void exportDraws(Activity activity, DrawInfo drawInfo, String dbName) {
        StringBuilder csv = new StringBuilder("drawDate,isUser,reason,numbers\n");
        // The where "1" selects every draw, both official and user draws.
        for (StatsHelper.Draw draw : StatsHelper.readDraws(activity, drawInfo, dbName, "1", null, "")) {
            // Only the reason is quoted, with inner quotes doubled. The numbers stay comma-joined,
            // so a three-number draw ends in ,0,"x",3,14,27 and fills three columns under the
            // single numbers heading.
            csv.append(draw.date).append(draw.isUser ? ",1,\"" : ",0,\"").append(draw.reason.replace("\"", "\"\"")).append("\",").append(draw.numbersText()).append('\n');
        }
        write(activity, "draws.csv", csv);
    }

    public static void exportStats(Activity activity, StatsTable table, View rootView) {
        ViewGroup header = rootView.findViewById(R.id.statsHeader);
        StringBuilder csv = new StringBuilder();
        // Row -1 stands for the header, so the first CSV line holds the column titles and the
        // later lines hold table rows.
        for (int r = -1; r < table.rows.size(); r++) {
            StringJoiner cells = new StringJoiner(",");
            for (int i = 0; i < header.getChildCount(); i++) {
                if (header.getChildAt(i).getVisibility() == View.VISIBLE) {
                    // Only visible header columns are written; row cell i + 1 matches header child
                    // i because cell 0 of each row is its rowKey.
                    cells.add(r < 0 ? ((TextView) header.getChildAt(i)).getText() : table.rows.get(r)[i + 1]);
                }
            }
            csv.append(cells).append('\n');
        }
        write(activity, "statistics.csv", csv);
    }

    private static void write(Activity activity, String fileName, CharSequence text) {
        File file = new File(activity.getExternalFilesDir(null), fileName);
        try {
            Files.writeString(file.toPath(), text);
            AppUtils.toast(activity, activity.getString(R.string.exported, file.getPath()));
        } catch (IOException e) {
            AppUtils.reportError(2, fileName, e);
        }
    }
}
