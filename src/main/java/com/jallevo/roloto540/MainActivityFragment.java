/*
 * Hosts the app's screens and its download of official draws. onCreate fills the static
 * configuration from the saved user level, and other classes read it through the static getters,
 * so an activity must have been created first. The menu swaps fragments in one container, and a
 * push intent shows its message. All three update entry points run download, which fetches in the
 * background, stores through DrawRepository and ends on the main thread with a toast and
 * reloadDraws.
 */
package com.jallevo.roloto540;

import android.app.*;
import android.content.*;
import android.database.sqlite.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.jallevo.educatednumbers.*;

import org.json.*;

import java.io.*;
import java.text.*;
import java.util.*;

import stubs.*;

public class MainActivityFragment extends AppActivity {
    static DrawInfo drawInfo;
    static ColorScheme colorScheme;
    static String appConfig, serverConfig, purchaseConfig, listConfig;
    private final FilterOptions filterOptions = new FilterOptions();
    private final PurchaseManager purchaseManager = new PurchaseManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved level, 1 when it was never set, picks the draw settings; a changed level only
        // applies when the activity is created again.
        drawInfo = new DrawConfig().createDrawInfo(AppUtils.getPreferences(this).getInt("savedUserLevel", 1), this, this);
        colorScheme = drawInfo.colorScheme;
        appConfig = getString(R.string.app_name);
        serverConfig = AppUtils.serverURL(this, "https://loto540.example");
        purchaseConfig = "roloto540.upgrade";
        SQLiteDatabase db = AppUtils.openDatabase(this, drawInfo, "jallevo.roloto540.db");
        // dataLoaded is true when at least one official draw is stored, since the max over no rows
        // is null.
        DrawConfig.dataLoaded = new DrawRepository(db).newestOfficialDate() != null;
        db.close();
        setContentView(drawInfo.settings.layoutId);
        // On recreation the fragment manager restores the current screen, so the list is only
        // added on first start.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new DrawsListFragment()).commit();
        }
        // The launching intent takes the same path, so a message notification that starts the
        // activity still shows the dialog.
        onNewIntent(getIntent());
    }

    /** A push message's title and body show in a dialog. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("com.jallevo.roloto540.DISPLAY_MESSAGE".equals(intent.getAction())) {
            try {
                JSONObject message = new JSONObject(intent.getStringExtra("message"));
                if (message.optBoolean("isMessage")) {
                    MessageDialog.show(this, message.optString("messageTitle") + "\n\n" + message.optString("messageBody"));
                }
            } catch (JSONException e) {
                // A malformed message is only logged, and no dialog shows.
                AppUtils.log("MainActivityFragment JSONException", e.toString());
            }
        }
    }

    static int getMainNumbersCount() {
        return drawInfo.settings.mainNumbers;
    }

    static int getBonusNumbersCount() {
        return drawInfo.settings.bonusNumbers;
    }

    static boolean isRemoteCheckEnabled() {
        return !serverConfig.isEmpty();
    }

    PurchaseManager getPurchaseManager() {
        return purchaseManager;
    }

    FilterOptions getFilterOptions() {
        return filterOptions;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Fragment screen = id == R.id.menuAllocations ? new AllocationsFragment()
                : id == R.id.menuCombinations ? new CombinationsFragment() : id == R.id.menuDataInfo ? new DataInfoFragment() : null;
        if (screen == null) {
            return super.onOptionsItemSelected(item);
        }
        // Back and Up return to the draws list.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Clearing the back stack first keeps at most one screen above the list, however many
        // times the menu is used.
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, screen).addToBackStack(null).commit();
        return true;
    }

    void reloadDraws() {
        Fragment screen = getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Only a screen that lists draws reloads; the update button is refreshed only when the
        // current layout has one.
        if (screen instanceof DrawsListListener) {
            ((DrawsListListener) screen).loadDraws();
        }
        Button updateButton = findViewById(R.id.doInternetUpdate);
        if (updateButton != null) {
            BackupManager.setupUpdateButton(this, updateButton, null);
        }
    }

    void checkRemoteForNewDraw(Activity activity, View drawsView, View rootView, boolean statsEnabled) {
        download(false);
    }

    void updateFromInternet(Activity activity, BackupManager dataManager, Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        download(false);
        dataManager.initButtons(btnBackup, btnRestore, btnDeleteUserArchive);
    }

    void reinsertDrawData(BackupManager dataManager, Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        download(true);
    }

    /** Stores the draws after the newest official date; when reinserting, all, in place of the official ones. */
    private void download(boolean reinsert) {
        String url = serverConfig;
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... none) {
                SQLiteDatabase db = AppUtils.openDatabase(MainActivityFragment.this, drawInfo, "jallevo.roloto540.db");
                try {
                    DrawRepository repository = new DrawRepository(db);
                    // Without reinsert the request resumes after the newest official date: with
                    // two draws stored and three on the server, only the third comes back. A null
                    // date, on reinsert or with no official draws, asks for all of them.
                    String after = reinsert ? null : repository.newestOfficialDate();
                    JSONArray draws = new JSONArray(AppUtils.httpRequest(url + "/draws" + (after == null ? "" : "?after=" + after), null));
                    if (reinsert) {
                        // The official draws are deleted only after the download has parsed, so a
                        // failed request leaves them in place.
                        repository.deleteOfficialDraws();
                    }
                    for (int i = 0; i < draws.length(); i++) {
                        // Each insert replaces an official draw of the same date, so overlapping
                        // downloads do not duplicate rows.
                        repository.insertDraw(draws.getJSONObject(i));
                    }
                    DrawConfig.dataLoaded = repository.newestOfficialDate() != null;
                    AppUtils.getPreferences(MainActivityFragment.this).edit().putString("lastDownload", DateFormat.getDateTimeInstance().format(new Date())).apply();
                    // The count is of draws received, so a reinsert reports every draw as new.
                    return draws.length();
                } catch (IOException | JSONException e) {
                    AppUtils.reportError(6, url, e);
                    // Any network or JSON failure becomes -1, which onPostExecute shows as the
                    // no-internet title; lastDownload is then left as it was.
                    return -1;
                } finally {
                    db.close();
                }
            }

            @Override
            protected void onPostExecute(Integer count) {
                // This runs on the main thread, where the toast and the list reload have to
                // happen.
                AppUtils.toast(MainActivityFragment.this, count < 0 ? getString(R.string.noInternetTitle) : getString(R.string.newDraws, count));
                reloadDraws();
            }
        }.execute();
    }
}
