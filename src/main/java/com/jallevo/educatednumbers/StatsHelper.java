/*
 * Reads draws from the database into Draw objects and offers the upgrade dialog. readDraws joins
 * each draw with its number rows and concatenates the numbers per draw; parseNumbers turns that
 * comma list back into ints. Backup, restore and export reuse both to move numbers as text, and
 * MemoryData wraps a draw list for lookups without the database.
 */
package com.jallevo.educatednumbers;

import android.app.*;
import android.content.*;
import android.database.*;
import android.database.sqlite.*;
import android.view.*;

import java.util.*;

import stubs.*;

public class StatsHelper {

    public static class Draw {
        public String date, reason;
        public boolean isUser;
        public int[] numbers;

        public String numbersText() {
            // Arrays.toString gives "[3, 14, 27]", and removing brackets and spaces leaves
            // "3,14,27", the form parseNumbers reads back.
            return Arrays.toString(numbers).replaceAll("[\\[\\] ]", "");
        }

        @Override
        public String toString() {
            return DateFormatter.formatDate(date) + "   " + numbersText() + (isUser ? "   " + reason : "");
        }
    }

    public static class MemoryData {
        public final List<Draw> draws;

        public MemoryData(List<Draw> draws) {
            this.draws = draws;
        }
    }

    /** Newest first; where applies to draws d. */
    public static List<Draw> readDraws(Context context, DrawInfo drawInfo, String dbName, String where, String[] args, String limit) {
        List<Draw> draws = new ArrayList<>();
        SQLiteDatabase db = AppUtils.openDatabase(context, drawInfo, dbName);
        // The inner join leaves out draws with no number rows. where is spliced in as SQL text
        // with args binding its ? marks, and limit is appended raw after the order by, so it must
        // be empty or start with a space.
        try (Cursor cursor = db.rawQuery("select drawDate, isUser, ifnull(reason, ''), group_concat(number) from draws d join draw_numbers n on n.drawID = d.drawID where "
                + where + " group by d.drawID order by drawDate desc, d.drawID desc" + limit, args)) {
            while (cursor.moveToNext()) {
                Draw draw = new Draw();
                draw.date = cursor.getString(0);
                // isUser was stored from a boolean bind, and only 1 counts as true.
                draw.isUser = cursor.getInt(1) == 1;
                draw.reason = cursor.getString(2);
                draw.numbers = parseNumbers(cursor.getString(3));
                draws.add(draw);
            }
        }
        // Closed after the cursor; each call opens its own connection through openDatabase.
        db.close();
        return draws;
    }

    public static int[] parseNumbers(String text) {
        // An empty or non-numeric item such as the middle of "3,,5" throws NumberFormatException.
        return Arrays.stream(text.split(",")).mapToInt(Integer::parseInt).toArray();
    }

    /** Only a paid purchase raises the user's level; then the screen is built again. */
    public static void showUpgradeDialog(Activity activity, PurchaseManager purchaseManager, String purchaseConfig, String appConfig,
                                         Runnable onUpgraded, int userLevel, View rootView) {
        new AlertDialog.Builder(activity).setTitle(appConfig).setMessage(R.string.upgrade).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.buy, (dialog, which) -> {
                    // A false result from purchase leaves the level unchanged and shows a toast.
                    if (!purchaseManager.purchase(activity, purchaseConfig)) {
                        AppUtils.toast(activity, activity.getString(R.string.notPaid));
                        return;
                    }
                    // commit writes before returning, so the raised level is stored by the time
                    // recreate rebuilds the screen.
                    AppUtils.getPreferences(activity).edit().putInt("savedUserLevel", userLevel + 1).commit();
                    activity.recreate();
                }).show();
    }
}
