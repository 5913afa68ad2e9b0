/*
 * Builds the statistics table. A background task runs one aggregate query over the draw numbers
 * and refills the table view, and header taps change the sort and run it again. QueryParams
 * carries the query state between taps, SortOptions maps header view ids to order by clauses, and
 * rows keeps the last result for export. Listeners are stored as tags on rootView, where
 * onPostExecute gives them to each new row, so setClickListeners and setLongClickListeners must
 * run before a load finishes.
 */
package com.jallevo.educatednumbers;

import android.app.*;
import android.database.*;
import android.database.sqlite.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.util.*;

/** A row per number, or pair drawn together; its view id is the number, or first * 1000 + second. */
public class StatsTable {
    private final Activity activity;
    /**
     * Each entry is {rowKey, label, appearances, lastAppearDrawID}. It has package access so
     * DataExporter can read it, and each load replaces it as a whole.
     */
    List<String[]> rows = new ArrayList<>();

    public StatsTable(Activity activity) {
        this.activity = activity;
    }

    public static class QueryParams {
        public Activity activity;
        public DrawInfo drawInfo;
        public String dbName;
        public View rootView;
        public boolean allocationsEnabled, allocationsReversed, combinationsEnabled, combinationsReversed;
        public String allocationsOrderBy, combinationsOrderBy;
    }

    public static class SortOptions {
        /**
         * Parallel arrays: columns[i] sorts by orders[i], and these ids are also the headers that
         * receive the click listener.
         */
        public int[] columns = {R.id.colNumbers, R.id.colAppearances, R.id.colLastDraw};
        /**
         * Each clause names an alias the query selects, so it fits both the per-number query and
         * the pair query.
         */
        public String[] orders = {"order by rowKey", "order by appearances", "order by lastAppearDrawID"};
    }

    public static class LoadTask extends AsyncTask<QueryParams, Void, List<String[]>> {
        private final StatsTable table;
        private final View rootView;

        public LoadTask(StatsTable table, QueryParams params, SortOptions sortOptions, Runnable onLoaded) {
            this.table = table;
            rootView = params.rootView;
        }

        @Override
        protected List<String[]> doInBackground(QueryParams... query) {
            QueryParams q = query[0];
            // The options object is fresh, so the filter always counts official draws only, and
            // only whole draws.
            String filter = QueryBuilder.buildFilter(new FilterOptions(), new DrawNumbers(q.drawInfo), true);
            // With allocations off, the rows are pairs of numbers drawn together.
            boolean pairs = !q.allocationsEnabled;
            // Pairs self-join draw_numbers with b.number > a.number, so each unordered pair
            // appears once with the smaller number first. A draw of 3, 14, 27 gives 3-14, 3-27 and
            // 14-27, keyed 3014, 3027 and 14027. appearances counts draws per row, and
            // lastAppearDrawID is the highest drawID holding it.
            String sql = "select " + (pairs ? "a.number * 1000 + b.number as rowKey, a.number || '-' || b.number" : "a.number as rowKey, a.number")
                    + ", count(*) as appearances, max(a.drawID) as lastAppearDrawID from draw_numbers a join draws d on d.drawID = a.drawID"
                    + (pairs ? " join draw_numbers b on b.drawID = a.drawID and b.number > a.number" : "") + filter + " group by rowKey "
                    + (pairs ? q.combinationsOrderBy + (q.combinationsReversed ? " desc" : "") : q.allocationsOrderBy + (q.allocationsReversed ? " desc" : ""));
            List<String[]> rows = new ArrayList<>();
            SQLiteDatabase db = AppUtils.openDatabase(q.activity, q.drawInfo, q.dbName);
            try (Cursor cursor = db.rawQuery(sql, null)) {
                while (cursor.moveToNext()) {
                    rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)});
                }
            }
            db.close();
            return rows;
        }

        /** Rows take the listeners kept by setClickListeners and setLongClickListeners. */
        @Override
        protected void onPostExecute(List<String[]> rows) {
            table.rows = rows;
            ViewGroup tableView = rootView.findViewById(R.id.statsTable);
            ViewGroup header = (ViewGroup) tableView.getChildAt(0);
            // Child 0 is the header, so every child after it is removed before the new rows go in.
            tableView.removeViews(1, tableView.getChildCount() - 1);
            for (String[] row : rows) {
                TableRow rowView = new TableRow(table.activity);
                // The row key becomes the view id, which is how click handlers and RowDetailsPopup
                // know the number or pair.
                rowView.setId(Integer.parseInt(row[0]));
                // The tags hold the listeners stored by setClickListeners and
                // setLongClickListeners; with no tag the cast yields null and the row gets no
                // listener.
                rowView.setOnClickListener((View.OnClickListener) rootView.getTag(R.id.statsHeader));
                rowView.setOnLongClickListener((View.OnLongClickListener) rootView.getTag(R.id.statsTable));
                for (int i = 1; i < row.length; i++) {
                    TextView cell = new TextView(table.activity);
                    cell.setText(row[i]);
                    cell.setPadding(16, 8, 16, 8);
                    // Cell i copies the visibility of header child i - 1, so hidden columns stay
                    // hidden in new rows; the rowKey at index 0 gets no cell.
                    cell.setVisibility(header.getChildAt(i - 1).getVisibility());
                    rowView.addView(cell);
                }
                tableView.addView(rowView);
            }
        }
    }

    /** A header sorts by its column, again reverses, and answers the query; any other view answers null. */
    public static QueryParams handleColumnClick(int viewId, QueryParams params, StatsTable table, SortOptions sortOptions) {
        for (int i = 0; i < sortOptions.columns.length; i++) {
            if (sortOptions.columns[i] == viewId) {
                String order = sortOptions.orders[i];
                if (params.allocationsEnabled) {
                    // Tapping the current order again toggles the reversal, and a new order always
                    // starts ascending. Tapping appearances twice gives "order by appearances
                    // desc".
                    params.allocationsReversed = order.equals(params.allocationsOrderBy) && !params.allocationsReversed;
                    params.allocationsOrderBy = order;
                } else {
                    params.combinationsReversed = order.equals(params.combinationsOrderBy) && !params.combinationsReversed;
                    params.combinationsOrderBy = order;
                }
                // Runs on the thread pool, so the query can proceed alongside other AsyncTasks
                // instead of waiting on the serial executor.
                new LoadTask(table, params, sortOptions, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                // Returns the same params object, now changed.
                return params;
            }
        }
        return null;
    }

    public static void createOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.stats, menu);
    }

    public static void setColumnsVisibility(View rootView, int[] columns, int visibility) {
        for (int column : columns) {
            rootView.findViewById(column).setVisibility(visibility);
        }
    }

    public static void setClickListeners(View rootView, View.OnClickListener listener) {
        // A fresh SortOptions supplies the header ids, so this always uses the default column
        // list.
        for (int column : new SortOptions().columns) {
            rootView.findViewById(column).setOnClickListener(listener);
        }
        // Stored so that rows built later by LoadTask get the same listener.
        rootView.setTag(R.id.statsHeader, listener);
    }

    public static void setLongClickListeners(View rootView, View.OnLongClickListener listener) {
        // Nothing is attached now; only rows built by a later load receive this listener.
        rootView.setTag(R.id.statsTable, listener);
    }
}
