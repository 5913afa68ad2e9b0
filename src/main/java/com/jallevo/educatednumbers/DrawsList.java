/*
 * Runs the draws list screen. A background task reads one page of draws, newest first, into an
 * adapter, and dialogs add, edit and search draws. The listener owns the adapter and the saving:
 * LoadTask hands it each new adapter, the form passes it the entered values, and search refills
 * the adapter it returns. Tapping a user draw reopens the form on that draw; taps on official
 * draws do nothing.
 */
package com.jallevo.educatednumbers;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.text.*;
import java.util.*;

public class DrawsList {

    public static class Adapter extends ArrayAdapter<StatsHelper.Draw> {
        /**
         * simple_list_item_1 shows each item's toString, so a row reads as the formatted date and
         * the numbers, plus the reason for user draws.
         */
        public Adapter(Context context, List<StatsHelper.Draw> draws) {
            super(context, android.R.layout.simple_list_item_1, draws);
        }
    }

    /** Loads the draws for {offset, count}; a tap on a user draw edits it. */
    public static class LoadTask extends AsyncTask<int[], Void, List<StatsHelper.Draw>> {
        private final Activity activity;
        private final DrawInfo drawInfo;
        private final String dbName;
        private final View rootView;
        private final DrawsListListener listener;

        /**
         * The item click handler goes onto the list at construction, before any load runs, so the
         * list view must already be in rootView.
         */
        public LoadTask(Activity activity, DrawInfo drawInfo, String dbName, String serverURL, View rootView, DrawsListListener listener,
                        int mainNumbers, int bonusNumbers, boolean remoteCheckEnabled, String appConfig, String serverConfig,
                        String purchaseConfig, boolean statsEnabled, boolean dataLoaded) {
            this.activity = activity;
            this.drawInfo = drawInfo;
            this.dbName = dbName;
            this.rootView = rootView;
            this.listener = listener;
            findDrawsView(rootView).setOnItemClickListener((parent, view, position, id) -> {
                // The item comes from whichever adapter is attached at tap time, so taps also work
                // on search results.
                StatsHelper.Draw draw = (StatsHelper.Draw) parent.getItemAtPosition(position);
                if (draw.isUser) {
                    showAddDrawDialog(activity, drawInfo, dbName, mainNumbers, bonusNumbers, draw.date, draw.reason, rootView, listener, statsEnabled);
                }
            });
        }

        @Override
        protected List<StatsHelper.Draw> doInBackground(int[]... range) {
            // range[0] is {offset, count}; for example {20, 10} appends " limit 10 offset 20" and
            // yields draws 21 to 30. execute must receive at least one array of two ints.
            return StatsHelper.readDraws(activity, drawInfo, dbName, "1", null, " limit " + range[0][1] + " offset " + range[0][0]);
        }

        @Override
        protected void onPostExecute(List<StatsHelper.Draw> draws) {
            // Each load makes a fresh adapter, and the listener gets it first so later searches
            // act on the one now shown.
            Adapter adapter = new Adapter(activity, draws);
            listener.setDrawsAdapter(adapter);
            findDrawsView(rootView).setAdapter(adapter);
            // The empty message shows only when this page holds no draws.
            rootView.findViewById(R.id.drawsEmpty).setVisibility(draws.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the empty-list message: one text when statistics are enabled, another otherwise.
     */
    public static void setupView(Activity activity, DrawInfo drawInfo, View rootView, String purchaseConfig, String listConfig, boolean statsEnabled) {
        ((TextView) rootView.findViewById(R.id.drawsEmpty)).setText(statsEnabled ? R.string.noDraws : R.string.noDataChosenMsg);
    }

    public static ListView findDrawsView(View rootView) {
        return rootView.findViewById(R.id.drawsList);
    }

    public static void createOptionsMenu(Activity activity, Menu menu, DrawInfo drawInfo, MenuInflater inflater) {
        inflater.inflate(R.menu.draws_list, menu);
    }

    /** The draw form (0: date, 1 to main + bonus: numbers, -1: reason); with an original date it edits that user draw. */
    public static void showAddDrawDialog(Activity activity, DrawInfo drawInfo, String dbName, int mainNumbers, int bonusNumbers,
                                         String originalDate, String originalReason, View rootView, DrawsListListener listener, boolean statsEnabled) {
        boolean isEditForm = originalDate.length() > 0;
        int[] numbers = new int[0];
        if (isEditForm) {
            // The draw being edited is matched by date and reason, with a missing reason compared
            // as empty, and only the first match is used. If none remains, the number fields stay
            // blank.
            List<StatsHelper.Draw> draws = StatsHelper.readDraws(activity, drawInfo, dbName, "isUser = 1 and drawDate = ? and ifnull(reason, '') = ?",
                    new String[]{originalDate, originalReason}, " limit 1");
            numbers = draws.isEmpty() ? numbers : draws.get(0).numbers;
        }
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        // There are two more fields than numbers: index 0 for the date and the last for the
        // reason. For example, 5 main and 2 bonus numbers give 9 fields, with numbers at indices 1
        // to 7.
        EditText[] fields = new EditText[mainNumbers + bonusNumbers + 2];
        for (int i = 0; i < fields.length; i++) {
            boolean isNumber = i > 0 && i < fields.length - 1;
            form.addView(fields[i] = new EditText(activity));
            fields[i].setHint(i == 0 ? activity.getString(R.string.drawDate) : isNumber ? activity.getString(R.string.number, i) : activity.getString(R.string.reason));
            // A new draw starts with today's date in the stored yyyy-MM-dd form. Number field i
            // shows numbers[i - 1] when the edited draw has that many numbers, and is blank
            // otherwise.
            fields[i].setText(i == 0 ? (isEditForm ? originalDate : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()))
                    : !isNumber ? originalReason : i <= numbers.length ? "" + numbers[i - 1] : "");
        }
        // When editing, the title is the original date followed by a resource text.
        String title = isEditForm ? originalDate + activity.getString(R.string.userDrawExists) : activity.getString(R.string.addDraw);
        new AlertDialog.Builder(activity).setTitle(title).setView(form).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // The TreeMap keeps keys in order, and the reason is stored under -1, so it
                    // comes first, then the date at 0, then the numbers from 1. Nine fields give
                    // keys -1 and 0 to 7.
                    Map<Integer, String> formData = new TreeMap<>();
                    for (int i = 0; i < fields.length; i++) {
                        formData.put(i < fields.length - 1 ? i : -1, fields[i].getText().toString().trim());
                    }
                    // The listener gets the trimmed values together with the original date and
                    // reason, which identify the draw being edited.
                    listener.saveDraw(formData, originalDate, originalReason, title, activity.getString(R.string.drawSaved), isEditForm);
                }).show();
    }

    public static void showSearchDialog(Activity activity, DrawInfo drawInfo, String dbName, View rootView, DrawsListListener listener) {
        EditText input = new EditText(activity);
        input.setHint(R.string.searchHint);
        new AlertDialog.Builder(activity).setTitle(R.string.search).setView(input).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.search, (dialog, which) -> {
                    // Input such as "7, 12 7" splits on spaces and commas into the set {12, 7},
                    // sorted as strings, so repeats collapse. Blank input or a leading separator
                    // leaves an empty string in the set, and that stops the search.
                    Set<String> numbers = new TreeSet<>(List.of(input.getText().toString().trim().split("[\\s,]+")));
                    if (numbers.contains("")) {
                        MessageDialog.show(activity, activity.getString(R.string.searchEmpty));
                        return;
                    }
                    // There is one placeholder per distinct number, and a draw matches only when
                    // it holds all of them. For {12, 7} the query is number in (?,?) having
                    // count(distinct number) = 2.
                    List<StatsHelper.Draw> found = StatsHelper.readDraws(activity, drawInfo, dbName, "d.drawID in (select drawID from draw_numbers where number in (?"
                            + ",?".repeat(numbers.size() - 1) + ") group by drawID having count(distinct number) = " + numbers.size() + ")",
                            numbers.toArray(new String[0]), "");
                    // The results replace the adapter's items in place, so the list shows only the
                    // matches.
                    listener.getDrawsAdapter().clear();
                    listener.getDrawsAdapter().addAll(found);
                }).show();
    }
}
