/*
 * Drives the whole app through Robolectric as a user would: menus, dialogs, lists, push messages
 * and downloads. setUp starts a local DrawServer that holds three official draws, stores only the
 * first two and points the serverURL preference at the server, so any download finds exactly one
 * new draw. The db field is a separate handle on the app's database, used only to count rows.
 * waitFor lets background work finish, while tap and answer stand in for taps and dialog input.
 */
package com.jallevo.roloto540;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.content.*;
import android.database.*;
import android.database.sqlite.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.google.firebase.messaging.*;
import com.jallevo.educatednumbers.*;
import java.nio.file.*;
import java.util.function.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubs.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    Context context = RuntimeEnvironment.getApplication();
    SQLiteDatabase db = AppUtils.openDatabase(context, null, "jallevo.roloto540.db");
    DrawServer server;
    MainActivityFragment activity;
    String[] birthday = {"2026-12-14", "7", "8", "9", "10", "11", "12", "birthday"};

    @Before
    public void setUp() throws Exception {
        String draws = "[{'drawDate':'2026-12-06','numbers':[1,2,3,4,5,6]},{'drawDate':'2026-12-13','numbers':[3,4,22,30,35,40]},"
                + "{'drawDate':'2026-12-20','numbers':[5,9,13,20,33,41]}]";
        // Port 0 lets the system pick a free port, which is read back below. The server matches
        // double-quoted keys, so it gets the quotes swapped, while org.json reads the
        // single-quoted text as it is.
        server = new DrawServer(0, draws.replace('\'', '"'));
        for (int i = 0; i < 2; i++) {
            new DrawRepository(db).insertDraw(new JSONArray(draws).getJSONObject(i));
        }
        AppUtils.getPreferences(context).edit().putString("serverURL", "http://127.0.0.1:" + server.server.getAddress().getPort()).commit();
    }

    long count(String where) {
        return DatabaseUtils.queryNumEntries(db, "draws", where);
    }

    void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and idles the main looper each time
        // so posted results such as onPostExecute run; the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    void start(int level) throws InterruptedException {
        AppUtils.getPreferences(context).edit().putInt("savedUserLevel", level).commit();
        // The level must be saved before launch because onCreate reads it once.
        activity = Robolectric.buildActivity(MainActivityFragment.class).setup().get();
        waitFor(() -> list().getAdapter() != null);
    }

    ListView list() {
        return activity.findViewById(R.id.drawsList);
    }

    void tap(int id) {
        if (activity.findViewById(id) == null) {
            shadowOf(activity).clickMenuItem(id);
        } else {
            activity.findViewById(id).performClick();
        }
        idleMainLooper();
    }

    void answer(String... fields) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View form = shadowOf(dialog).getView();
        // A dialog whose view is a single EditText takes the first field; otherwise field i goes
        // to child i, so callers give fields in form order and may give fewer than the form holds.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) (form instanceof EditText ? form : ((ViewGroup) form).getChildAt(i))).setText(fields[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    String file(String name) throws Exception {
        return Files.readString(activity.getExternalFilesDir(null).toPath().resolve(name));
    }

    @Test
    public void startsOnDrawsListAndMenuOpensEachScreen() throws Exception {
        start(1);
        String screens = "";
        for (int item : new int[]{R.id.menuAllocations, R.id.menuCombinations, R.id.menuDataInfo, android.R.id.home}) {
            tap(item);
            screens += activity.getFragmentManager().findFragmentById(R.id.fragmentContainer).getClass().getSimpleName();
        }
        // trackScreen log entries record each screen shown, starting with the list at launch, so
        // Up must show the list again.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("trackScreen")) screens += "," + log.msg;
        assertEquals("AllocationsFragmentCombinationsFragmentDataInfoFragmentDrawsListFragment,Draws list,Allocations,Combinations,Data,Draws list", screens);
    }

    @Test
    public void drawsListAddsRejectsEditsSearchesExportsAndChecksForNewDraw() throws Exception {
        start(1);
        tap(R.id.actionBar_addNewDraw);
        // The sixth number repeats the first, so the draw is rejected and nothing is stored.
        answer("2026-12-14", "7", "8", "9", "10", "11", "7", "birthday");
        assertEquals("A number is repeated.", message());
        assertEquals(0, count("isUser = 1"));
        tap(R.id.actionBar_addNewDraw);
        answer(birthday);
        waitFor(() -> list().getCount() == 3);
        list().performItemClick(null, 0, 0);
        // Row 0 is the user draw, which has the newest date. The reason field is left out here,
        // yet the list text and the row count show that the edit kept the reason and replaced the
        // row.
        answer("2026-12-14", "7", "8", "9", "10", "11", "13");
        waitFor(() -> list().getItemAtPosition(0).toString().contains("11,13   birthday"));
        assertEquals(1, count("isUser = 1"));
        tap(R.id.actionBar_search);
        // Both stored official draws hold 3 and 4, and the user draw holds neither.
        answer("4, 3");
        assertEquals(2, list().getCount());
        tap(R.id.actionBar_search);
        answer(" ");
        assertEquals("Type a number.", message());
        tap(R.id.actionBar_exportData);
        // Export rows are the date, the isUser flag, the quoted reason and the numbers, newest
        // first.
        assertTrue(file("draws.csv").contains("2026-12-13,0,\"\",3,4,22,30,35,40\n2026-12-06,"));
        tap(R.id.actionBar_checkRemoteForNewDraw);
        waitFor(() -> list().getCount() == 4);
        assertEquals("1 new draws", ShadowToast.getTextOfLatestToast());
    }

    String cell(int row, int column) {
        ViewGroup table = activity.findViewById(R.id.statsTable);
        return row < 0 ? "" + table.getChildCount() : "" + ((TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(column)).getText();
    }

    @Test
    public void statisticsSortReverseShowRowsAndExport() throws Exception {
        start(2);
        tap(R.id.menuAllocations);
        // cell(-1, 0) gives the table's row count.
        waitFor(() -> cell(-1, 0).equals("11"));
        tap(R.id.colAppearances);
        // The first tap sorts by appearances and puts a twice-drawn number in the last row; the
        // second tap reverses the order. 3 and 4 are the numbers found in both official draws.
        waitFor(() -> cell(10, 1).equals("2"));
        tap(R.id.colAppearances);
        waitFor(() -> cell(1, 1).equals("2"));
        // Tapping the id equal to the row's number opens a dialog of the draws that hold it, two
        // here.
        tap(Integer.parseInt(cell(1, 0)));
        assertEquals("Draws with " + cell(1, 0), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(2, message().split("\n").length);
        tap(R.id.actionBar_exportData);
        assertTrue(file("statistics.csv").startsWith("Numbers,Times,Last draw\n" + cell(1, 0) + ",2,2\n"));
        tap(R.id.menuCombinations);
        waitFor(() -> cell(-1, 0).equals("30"));
        tap(R.id.colAppearances);
        // The pair 3-4, found in both official draws, sorts to the last row and then, reversed, to
        // the first.
        waitFor(() -> cell(29, 0).equals("3-4"));
        tap(R.id.colAppearances);
        waitFor(() -> cell(1, 0).equals("3-4"));
    }

    @Test
    public void lockedStatisticsHideAppearancesAndOnlyPaidUpgradeRaisesLevel() throws Exception {
        start(1);
        tap(R.id.menuAllocations);
        assertEquals("1 upgrade(s) left", ((TextView) activity.findViewById(R.id.popupWindowTvUpgrade)).getText());
        assertEquals(View.GONE, activity.findViewById(R.id.colAppearances).getVisibility());
        tap(R.id.popupWindowBtnUpgrade);
        answer();
        assertEquals("Not paid", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppUtils.getPreferences(context).getInt("savedUserLevel", 1));
        PurchaseManager.setPaidForTest(true);
        answer();
        // paid is static in PurchaseManager, so it is reset before other tests run.
        PurchaseManager.setPaidForTest(false);
        assertEquals(2, AppUtils.getPreferences(context).getInt("savedUserLevel", 1));
    }

    @Test
    public void dataScreenBacksUpRestoresUpdatesAndReinserts() throws Exception {
        start(1);
        tap(R.id.actionBar_addNewDraw);
        answer(birthday);
        tap(R.id.menuDataInfo);
        // Restore stays disabled until a backup exists.
        assertFalse(activity.findViewById(R.id.btnRestore).isEnabled());
        tap(R.id.btnBackup);
        assertTrue(activity.findViewById(R.id.btnRestore).isEnabled());
        tap(R.id.btnDeleteUserArchive);
        assertEquals(0, count("isUser = 1"));
        tap(R.id.btnRestore);
        tap(R.id.btnRestore);
        assertEquals(1, count("isUser = 1 and reason = 'birthday'"));
        tap(R.id.doInternetUpdate);
        waitFor(() -> "1 new draws".equals(ShadowToast.getTextOfLatestToast()));
        // A bare row is added straight into the table; after the reinsert, exactly the server's
        // three official draws are counted.
        db.execSQL("insert into draws(drawDate) values ('2026-11-29')");
        tap(R.id.btnReInsertDrawData);
        waitFor(() -> "3 new draws".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, count("isUser = 0"));
        // With no active network the error toast is expected at once, without waiting.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(R.id.doInternetUpdate);
        assertEquals("No internet\nTry later.", ShadowToast.getTextOfLatestToast());
    }

    Notification receive(String json, int id) {
        Bundle data = new Bundle();
        data.putString("JSONMessage", json);
        // The service reads the message from the JSONMessage extra, and the notification is looked
        // up by the id it should use.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void pushStoresDrawShowsMessageAndRegistersToken() throws Exception {
        // A draw push for a date that is already stored leaves one row for that date, and its
        // numbers close the notification text.
        Notification draw = receive("{isDraw:true,drawDate:'2026-12-13',numbers:[3,17,22,30,35,40],generateNotification:true}", 1);
        assertEquals(1, count("drawDate = '2026-12-13'"));
        assertTrue(shadowOf(draw).getContentText().toString().endsWith("\nNumbers: 3,17,22,30,35,40"));
        Notification message = receive("{isMessage:true,messageTitle:'Hello',messageBody:'Body'}", 2);
        assertEquals("Hello", shadowOf(message).getContentTitle());
        // Launching with the notification's own intent shows the message dialog through
        // onNewIntent.
        activity = Robolectric.buildActivity(MainActivityFragment.class, shadowOf(message.contentIntent).getSavedIntent()).setup().get();
        assertEquals("Hello\n\nBody", message());
        Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("token-1");
        // Registration reaches the server in the background, so the test polls for the token.
        waitFor(() -> server.tokens.contains("token-1"));
    }
}
