/*
 * Static helpers shared by the rest of the app: preference access, toasts and logging, a SQLite
 * store of draws with their numbers in a second table, and a plain HTTP call. openDatabase creates
 * both tables when they are missing, so every reader and writer opens the store through it.
 * insertDraw and deleteDraws keep the two tables in step by draw id.
 */
package com.jallevo.educatednumbers;

import android.content.*;
import android.database.sqlite.*;
import android.preference.*;
import android.util.*;
import android.widget.*;

import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.util.*;

public class AppUtils {

    public static Map<String, ?> getOptions(Context context) {
        // A null context gives an empty map without touching preferences.
        return context == null ? Collections.emptyMap() : getPreferences(context).getAll();
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The preference serverURL, else the given URL. */
    public static String serverURL(Context context, String url) {
        return getPreferences(context).getString("serverURL", url);
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** Error reports are not rebuilt: they go to the log. */
    public static void reportError(int code, String message, Throwable error) {
        Log.e("reportError", code + " " + message, error);
    }

    public static SQLiteDatabase openDatabase(Context context, DrawInfo drawInfo, String name) {
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // With AUTOINCREMENT a new draw always gets a larger drawID than any earlier draw, and
        // insertDraw relies on that.
        db.execSQL("create table if not exists draws(drawID INTEGER PRIMARY KEY AUTOINCREMENT, drawDate TEXT NOT NULL, isUser INTEGER NOT NULL DEFAULT 0, reason TEXT)");
        db.execSQL("create table if not exists draw_numbers(drawID INTEGER NOT NULL, number INTEGER NOT NULL)");
        return db;
    }

    public static void insertDraw(SQLiteDatabase db, String date, boolean isUser, String reason, int[] numbers) {
        db.execSQL("insert into draws(drawDate, isUser, reason) values (?, ?, ?)", new Object[]{date, isUser, reason});
        for (int number : numbers) {
            // Each number attaches to the newest draw, max(drawID), so the draw row must be
            // inserted first and no other draw may be inserted in between.
            db.execSQL("insert into draw_numbers(drawID, number) select max(drawID), ? from draws", new Object[]{number});
        }
    }

    public static int deleteDraws(SQLiteDatabase db, String where, String... args) {
        // Number rows are deleted first because their subquery finds drawIDs through draws with
        // the same where; once the draws are gone it would match nothing. where is spliced into
        // the SQL text, and args bind its ? marks in both statements.
        db.delete("draw_numbers", "drawID in (select drawID from draws where " + where + ")", args);
        // The returned count covers deleted draws only, not their number rows.
        return db.delete("draws", where, args);
    }

    public static String httpRequest(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            // Writing a body turns the request into a POST; with a null body it stays a GET.
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The whole response is read as UTF-8; an error status makes getInputStream throw an
        // IOException.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
