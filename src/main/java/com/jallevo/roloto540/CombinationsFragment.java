/*
 * Shows the combinations statistics screen. onCreateView styles the layout, decides whether an
 * upgrade prompt is shown, hides locked columns, and starts an asynchronous StatsTable.LoadTask
 * whose query enables combinations ordered by lastAppearDrawID. Afterwards every tap on the table
 * goes through onClick: StatsTable.handleColumnClick either returns new query parameters, which
 * are kept for the next tap, or returns null, and the tapped row's details are then shown in a
 * popup. The helper, sort state and query parameters are fields shared between creation and the
 * click and menu handlers, so those handlers only work once the view has been created.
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

public class CombinationsFragment extends Fragment implements View.OnClickListener,View.OnLongClickListener{

    private View rootView;
    /**
     * Owns the table data; created in onCreateView and reused by column clicks and the data
     * export.
     */
    private StatsTable dbHelper;
    private StatsTable.SortOptions sortOptions;
    private StatsTable.QueryParams queryParams;

    /**
     * Loads memory data through a DrawsDataManager built for this call, then opens RowDetailsPopup
     * for the clicked button's id. The filter comes from the host activity's FilterOptions, which
     * means getActivity() must be a MainActivityFragment.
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
        // Refreshes the context fields on each click, because the stored queryParams may be an
        // object returned by an earlier handleColumnClick call.
        queryParams.activity=getActivity(); queryParams.drawInfo=MainActivityFragment.drawInfo; queryParams.dbName="jallevo.roloto540.db"; queryParams.rootView=rootView;
        StatsTable.QueryParams newQueryParam = StatsTable.handleColumnClick(v.getId(), queryParams,dbHelper,sortOptions);
        if (newQueryParam==null) {//no new query - show the row details
            showRowPopup(v);
        } else { queryParams = newQueryParam; }
    }
    /**
     * Long presses always open the row popup without column handling; false is returned, so the
     * event is not consumed.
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
     * Handles only the export item, which writes out the loaded table through dbHelper; other
     * items go to the default handling.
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

        ((MainActivityFragment) getActivity()).setCurrentScreen(6,true);

        rootView = inflater.inflate(R.layout.extened_statistics_screen_combinations, container, false);
        DrawConfig.applyFragmentStyle(MainActivityFragment.drawInfo,MainActivityFragment.colorScheme, rootView,6);
        // A positive upgrade count fills the purchase message, with the count as its argument, and
        // wires the button to the upgrade dialog, which reads the saved user level (default 1).
        // With no upgrades, the separator and message container are set to GONE.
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
        // Removes the columns hidden for the current level from the layout.
        StatsTable.setColumnsVisibility(rootView,MainActivityFragment.drawInfo.levelInfo.hiddenColumns,View.GONE);

        dbHelper = new StatsTable(getActivity());
        sortOptions=new StatsTable.SortOptions();
        queryParams = new StatsTable.QueryParams();
        // Enables only the combinations query, ascending by lastAppearDrawID.
        queryParams.combinationsEnabled=true; queryParams.combinationsOrderBy="order by lastAppearDrawID"; queryParams.combinationsReversed=false;
        queryParams.activity=getActivity(); queryParams.drawInfo=MainActivityFragment.drawInfo; queryParams.dbName="jallevo.roloto540.db"; queryParams.rootView=rootView;
        // Runs the load on the shared thread pool rather than the default serial AsyncTask
        // executor, keeping the UI thread free.
        new StatsTable.LoadTask(dbHelper,queryParams,sortOptions,
                null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryParams, null, null);


        // Click and long-click listeners are set after state initialisation, so no handler can run
        // against null fields.
        StatsTable.setClickListeners(rootView,this);
        StatsTable.setLongClickListeners(rootView,this);

        return rootView;
    }
    public void onStart() {
        super.onStart();
        MainActivityFragment.trackScreen(getActivity(),getResources().getString(R.string.screenCombinations));
    }

}
