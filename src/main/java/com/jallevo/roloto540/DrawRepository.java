/*
 * Links the server's draw JSON to the draws table for official rows (isUser = 0). insertDraw
 * stores one draw in place of any official draw of the same date, newestOfficialDate gives the
 * point to resume downloading from, and deleteOfficialDraws clears them before a full reinsert.
 */
package com.jallevo.roloto540;

import android.database.*;
import android.database.sqlite.*;

import com.jallevo.educatednumbers.*;

import org.json.*;

public class DrawRepository {
    private final SQLiteDatabase db;

    public DrawRepository(SQLiteDatabase db) {
        this.db = db;
    }

    public static class InsertedDraw {
        public int[] numbers;
    }

    public InsertedDraw insertDraw(JSONObject draw) {
        JSONArray numbers = draw.optJSONArray("numbers");
        InsertedDraw inserted = new InsertedDraw();
        inserted.numbers = new int[numbers.length()];
        for (int i = 0; i < numbers.length(); i++) {
            inserted.numbers[i] = numbers.optInt(i);
        }
        // Deleting first makes a repeated date replace the stored draw instead of adding a second
        // row.
        AppUtils.deleteDraws(db, "isUser = 0 and drawDate = ?", draw.optString("drawDate"));
        AppUtils.insertDraw(db, draw.optString("drawDate"), false, null, inserted.numbers);
        return inserted;
    }

    public String newestOfficialDate() {
        return DatabaseUtils.stringForQuery(db, "select max(drawDate) from draws where isUser = 0", null);
    }

    public void deleteOfficialDraws() {
        AppUtils.deleteDraws(db, "isUser = 0");
    }
}
