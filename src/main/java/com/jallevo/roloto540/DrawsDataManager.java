/*
 * Checks and stores a draw the user typed, and loads draws for statistics. saveUserDraw reads the
 * form map by key (0 the date, -1 the reason, 1 onward the numbers) and checks every number before
 * it opens the database. It then writes through AppUtils and has the host activity reload its
 * list, so it needs a MainActivityFragment as its activity.
 */
package com.jallevo.roloto540;

import android.app.*;
import android.database.sqlite.*;
import android.view.*;

import com.jallevo.educatednumbers.*;

import java.util.*;

public class DrawsDataManager {
    private final Activity activity;
    private final String dbName;
    private final DrawInfo drawInfo;

    DrawsDataManager(Activity activity, String dbName, DrawInfo drawInfo, String appConfig, Object listener, View rootView) {
        this.activity = activity;
        this.dbName = dbName;
        this.drawInfo = drawInfo;
    }

    /** Stores a user draw, in place of the original when editing; a bad number stores nothing. */
    void saveUserDraw(Map<Integer, String> formData, String originalDate, String originalReason, String title, String saveChanges, boolean isEditForm) {
        int[] numbers = new int[drawInfo.settings.mainNumbers + drawInfo.settings.bonusNumbers];
        Set<Integer> seen = new HashSet<>();
        int error = 0;
        // The loop stops at the first error, so only that message shows.
        for (int i = 1; i <= numbers.length && error == 0; i++) {
            String number = formData.get(i);
            // A number passes if it is non-empty, has one to nine digits (so parseInt cannot
            // overflow) and was not seen before. The assignment fills numbers as it checks, so
            // 7,8,9,10,11,7 fails on the sixth number with errRepeated.
            error = number.isEmpty() ? R.string.errEmptyNumber : !number.matches("\\d{1,9}") ? R.string.errNotNumber
                    : !seen.add(numbers[i - 1] = Integer.parseInt(number)) ? R.string.errRepeated : 0;
        }
        if (error != 0) {
            MessageDialog.show(activity, activity.getString(error));
            return;
        }
        SQLiteDatabase db = AppUtils.openDatabase(activity, drawInfo, dbName);
        if (isEditForm) {
            // The original is matched by date and reason and deleted before the insert; ifnull
            // lets a draw saved without a reason match an empty originalReason.
            AppUtils.deleteDraws(db, "isUser = 1 and drawDate = ? and ifnull(reason, '') = ?", originalDate, originalReason);
        }
        AppUtils.insertDraw(db, formData.get(0), true, formData.get(-1), numbers);
        db.close();
        AppUtils.toast(activity, title + ": " + saveChanges);
        ((MainActivityFragment) activity).reloadDraws();
    }

    StatsHelper.MemoryData loadMemoryData() {
        return new StatsHelper.MemoryData(StatsHelper.readDraws(activity, drawInfo, dbName, "1", null, ""));
    }
}
