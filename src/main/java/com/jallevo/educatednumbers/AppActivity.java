/*
 * Base activity that reads the installed package's version name when it is created and keeps it in
 * a static field, which getVersionName serves to any caller. setCurrentScreen records the shown
 * screen index and toggles the action bar's up arrow. A tap on that arrow pops the fragment back
 * stack, and every other menu item goes to the default handling.
 */
package com.jallevo.educatednumbers;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import android.view.*;

public class AppActivity extends Activity {
    /**
     * Stays empty until some instance's onCreate has run, and also stays empty if the package
     * lookup fails.
     */
    private static String versionName = "";
    protected int currentScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.reportError(1, "versionName", e);
        }
    }

    public static String getVersionName() {
        return versionName;
    }

    /** Analytics are not rebuilt: the screen goes to the log. */
    public static void trackScreen(Context context, String screenName) {
        AppUtils.log("trackScreen", screenName);
    }

    public void setCurrentScreen(int screenIndex, boolean showUp) {
        currentScreen = screenIndex;
        getActionBar().setDisplayHomeAsUpEnabled(showUp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        getFragmentManager().popBackStack();
        return true;
    }
}
