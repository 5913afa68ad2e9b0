/*
 * Shows the allocations statistics screen. It inflates and styles the layout, shows or hides an
 * upgrade prompt, and starts a background StatsTable.LoadTask whose query has allocations enabled
 * and ordered by lastAppearDrawID. Taps on the table's buttons come back to this fragment, and
 * StatsTable.handleColumnClick decides what happens: a non-null result becomes the new stored
 * query, and a null result opens a row details popup. The dbHelper, sortOptions and queryParams
 * fields are created in onCreateView and used by every later click and menu action, so those
 * handlers rely on the view having been created first.
 */
package com.jallevo.roloto540;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.DrawNumbers;
import com.jallevo.educatednumbers.FilterOptions;
import com.jallevo.educatednumbers.QueryBuilder;
import com.jallevo.educatednumbers.RowDetailsPopup;
import com.jallevo.educatednumbers.StatsHelper;
import com.jallevo.educatednumbers.StatsTable;

import java.text.MessageFormat;

public class AllocationsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private View rootView;
    private StatsTable dbHelper;
    /**
     * Sort state kept across clicks and handed to both the initial load task and every
     * handleColumnClick call.
     */
    private StatsTable.SortOptions sortOptions;
    private StatsTable.QueryParams queryParams;

    /**
     * Builds a new DrawsDataManager on each call to load the in-memory draw data. It then opens
     * RowDetailsPopup for the tapped button's id, using a filter built from the host activity's
     * current FilterOptions; the cast requires the host activity to be a MainActivityFragment.
     */
    private void showRowPopup(View selectedButton){
        StatsHelper.MemoryData memoryData = (new DrawsDataManager(
                getActivity(),
                "jallevo.roloto540.db",
                MainActivityFragment.drawInfo,
                MainActivityFragment.appConfig,
                null,
                rootView)).loadMemoryData();
        FilterOptions drawsFilterOptions = ((MainActivityFragment)getActivity()).getFilterOptions();
        RowDetailsPopup.show(getActivity(),MainActivityFragment.drawInfo,memoryData,selectedButton.getId(),QueryBuilder.buildFilter(drawsFilterOptions,new DrawNumbers(MainActivityFragment.drawInfo),true),drawsFilterOptions,null);
    }

    public void onClick(View v) {
        // The context fields are rewritten before every click so handleColumnClick sees the
        // current activity, draw info, database name and root view, including after queryParams
        // has been replaced by a returned object.
        queryParams.activity=getActivity(); queryParams.drawInfo=MainActivityFragment.drawInfo; queryParams.dbName="jallevo.roloto540.db"; queryParams.rootView=rootView;
        StatsTable.QueryParams newQueryParam = StatsTable.handleColumnClick(v.getId(), queryParams,dbHelper,sortOptions);
        if (newQueryParam==null) {//no new query - show the row details
            showRowPopup(v);
        } else { queryParams = newQueryParam; }
    }
    /**
     * A long press goes straight to the row popup and skips column handling; returning false
     * leaves the event unconsumed under the OnLongClickListener contract.
     */
    public boolean onLongClick(View v) {

        showRowPopup(v);
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        StatsTable.createOptionsMenu(menu,inflater);
    }

    /**
     * Only the export item is handled here, by exporting the loaded stats table; any other item
     * falls through to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == R.id.actionBar_exportData) {
            DataExporter.exportStats(getActivity(), dbHelper, rootView);
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        ((MainActivityFragment) getActivity()).setCurrentScreen(5,true);

        rootView = inflater.inflate(R.layout.extened_statistics_screen_allocations, container, false);
        DrawConfig.applyFragmentStyle(MainActivityFragment.drawInfo,MainActivityFragment.colorScheme,rootView,5);
        // When upgrades remain, their count is passed as the argument of the purchase message, and
        // the button opens the upgrade dialog with the saved user level (1 if none is stored).
        // Otherwise the separator and the message container are removed from the layout.
        if(MainActivityFragment.drawInfo.levelInfo.versionsToUpgrade>0) {
            ((TextView) rootView.findViewById(R.id.popupWindowTvUpgrade)).
                    setText(MessageFormat.format(
                            getActivity().getString(R.string.purchaseMsgToUpgradeVersion), MainActivityFragment.drawInfo.levelInfo.versionsToUpgrade));
            Button btn = rootView.findViewById(R.id.popupWindowBtnUpgrade);

            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StatsHelper.showUpgradeDialog(getActivity(),
                            ((MainActivityFragment) getActivity()).getPurchaseManager(),
                            MainActivityFragment.purchaseConfig,
                            MainActivityFragment.appConfig, null,
                            AppUtils.getPreferences(getActivity()).getInt("savedUserLevel", 1),
                            rootView);
                }
            });
        }else{
            rootView.findViewById(R.id.upgradeButtonSeperator).setVisibility(View.GONE);
            rootView.findViewById(R.id.upgradeMsgContainer).setVisibility(View.GONE);
        }
        // Hides the columns listed as hidden for the current level before any data is loaded into
        // them.
        StatsTable.setColumnsVisibility(rootView,MainActivityFragment.drawInfo.levelInfo.hiddenColumns,View.GONE);

        dbHelper = new StatsTable(getActivity());
        sortOptions=new StatsTable.SortOptions();
        queryParams = new StatsTable.QueryParams();
        // Enables the allocations section, sorted by lastAppearDrawID and not reversed.
        queryParams.allocationsEnabled=true; queryParams.allocationsOrderBy="order by lastAppearDrawID"; queryParams.allocationsReversed=false;
        queryParams.activity=getActivity(); queryParams.drawInfo=MainActivityFragment.drawInfo; queryParams.dbName="jallevo.roloto540.db"; queryParams.rootView=rootView;
        // THREAD_POOL_EXECUTOR runs the load off the UI thread without waiting behind other
        // AsyncTasks on the default serial executor.
        new StatsTable.LoadTask(dbHelper,queryParams,sortOptions,
                null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryParams, null, null);

        // Listeners are attached only after dbHelper, sortOptions and queryParams exist, so the
        // first click already finds them initialised.
        StatsTable.setClickListeners(rootView,this);
        StatsTable.setLongClickListeners(rootView,this);

        return rootView;
    }
    public void onStart() {
        super.onStart();
        MainActivityFragment.trackScreen(getActivity(),getResources().getString(R.string.screenAllocations));
    }
}
