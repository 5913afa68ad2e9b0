/*
 * Keeps a text-file copy of the user's own draws in app-private storage and puts it back. It also
 * deletes all user draws and fills two informational views. Draws come from StatsHelper.readDraws
 * and are written as date, reason and comma-joined numbers separated by tabs. restore parses the
 * same layout back and compares whole lines with what is already stored. The restore button
 * depends only on the file existing, so initButtons runs again after each backup.
 */
package com.jallevo.educatednumbers;

import android.app.*;
import android.database.sqlite.*;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

/** The user draws' backup: a line a draw. */
public class BackupManager {
    private final Activity activity;
    private final String dbName;
    private final DrawInfo drawInfo;

    public BackupManager(Activity activity, String dbName, DrawInfo drawInfo, View rootView, boolean dataLoaded) {
        this.activity = activity;
        this.dbName = dbName;
        this.drawInfo = drawInfo;
    }

    private static Path backupFile(Activity activity) {
        return activity.getFilesDir().toPath().resolve("userDraws.txt");
    }

    private static List<String> userDraws(Activity activity, DrawInfo drawInfo, String dbName) {
        List<String> lines = new ArrayList<>();
        for (StatsHelper.Draw draw : StatsHelper.readDraws(activity, drawInfo, dbName, "isUser = 1", null, "")) {
            // Every whitespace character in the reason, including tabs and line breaks, becomes a
            // space, so a reason cannot split a field or a line. For example "lucky\tday" becomes
            // "lucky day", and the numbers read like "3,14,27".
            lines.add(draw.date + "\t" + draw.reason.replaceAll("\\s", " ") + "\t" + draw.numbersText());
        }
        return lines;
    }

    public void initButtons(Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        // Only the restore button changes here: it is enabled exactly when userDraws.txt exists.
        btnRestore.setEnabled(Files.exists(backupFile(activity)));
    }

    public void backup(Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        List<String> draws = userDraws(activity, drawInfo, dbName);
        try {
            // One line is written per list entry and any earlier backup is replaced; an empty list
            // still creates an empty file.
            Files.write(backupFile(activity), draws);
            AppUtils.toast(activity, activity.getString(R.string.backupDone, draws.size()));
        } catch (IOException e) {
            AppUtils.reportError(3, "backup", e);
        }
        initButtons(btnBackup, btnRestore, btnDeleteUserArchive);
    }

    /** Puts the backed-up draws back; those already present are skipped. */
    public static void restore(Activity activity, DrawInfo drawInfo, String dbName, View rootView, boolean dataLoaded, int mainNumbers, int bonusNumbers) {
        // The set starts with the stored user draws in backup form. A backed-up line identical to
        // a stored one is therefore not inserted again, and add also rejects a line repeated in
        // the file.
        Set<String> present = new HashSet<>(userDraws(activity, drawInfo, dbName));
        SQLiteDatabase db = AppUtils.openDatabase(activity, drawInfo, dbName);
        int restored = 0;
        try {
            for (String line : Files.readAllLines(backupFile(activity))) {
                // draw[0] is the date, draw[1] the reason, and draw[2] the numbers such as
                // "3,14,27".
                String[] draw = line.split("\t");
                if (present.add(line)) {
                    AppUtils.insertDraw(db, draw[0], true, draw[1], StatsHelper.parseNumbers(draw[2]));
                    restored++;
                }
            }
            AppUtils.toast(activity, activity.getString(R.string.restoreDone, restored));
        } catch (IOException e) {
            AppUtils.reportError(4, "restore", e);
        }
        // Reached even when reading the file fails, because the IOException is caught above.
        db.close();
    }

    public static void deleteArchive(Activity activity, DrawInfo drawInfo, String dbName, View rootView, boolean dataLoaded, int mainNumbers, int bonusNumbers) {
        SQLiteDatabase db = AppUtils.openDatabase(activity, drawInfo, dbName);
        // The number rows of those draws go with them through deleteDraws; the toast reports only
        // the count of draws.
        int deleted = AppUtils.deleteDraws(db, "isUser = 1");
        db.close();
        AppUtils.toast(activity, activity.getString(R.string.archiveDeleted, deleted));
    }

    public static void setupUpdateButton(Activity activity, Button button, View rootView) {
        // Shows the stored lastDownload preference, or the never string when it has not been set.
        button.setText(activity.getString(R.string.updateButton, AppUtils.getPreferences(activity).getString("lastDownload", activity.getString(R.string.never))));
    }

    /**
     * The server shown is the serverURL preference when it is set, else the URL passed in.
     */
    public static void showServerInfo(Activity activity, View rootView, String serverURL, String versionName) {
        ((TextView) rootView.findViewById(R.id.serverInfo)).setText(activity.getString(R.string.serverInfo, AppUtils.serverURL(activity, serverURL), versionName));
    }
}
