/*
 * Shows the list of past draws. It implements DrawsListListener so the DrawsList dialogs and load
 * task can call back into it to save a draw, reload, or get and set the adapter. onCreateView
 * reads whether stats are enabled, styles and sets up the list, and then loads draws and enables
 * the options menu only when the usrChooseStats preference is true (default true). Otherwise it
 * shows a message and loads nothing. The statsEnabled value is read once there and reused by the
 * menu handlers and loadDraws.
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

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.DrawsList;
import com.jallevo.educatednumbers.DrawsListListener;
import com.jallevo.educatednumbers.MessageDialog;
import com.jallevo.educatednumbers.StatsPreferences;

import java.util.Map;

public class DrawsListFragment extends Fragment implements DrawsListListener {

    private View rootView;
    /**
     * Held for the DrawsList code through getDrawsAdapter and setDrawsAdapter; stays null until a
     * caller sets it.
     */
    private DrawsList.Adapter drawsAdapter = null;
    boolean statsEnabled = true;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        DrawsList.createOptionsMenu(getActivity(),menu,MainActivityFragment.drawInfo, inflater);
    }
    /**
     * Each handled item returns true. The remote check item returns true even when remote checking
     * is disabled and nothing runs.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.actionBar_checkRemoteForNewDraw:
                if (MainActivityFragment.isRemoteCheckEnabled()) {
                    ((MainActivityFragment) getActivity()).checkRemoteForNewDraw(getActivity(), DrawsList.findDrawsView(rootView), rootView, statsEnabled);
                }

                return true;
            case R.id.actionBar_exportData:
                DataExporter.exportDraws(getActivity(), MainActivityFragment.drawInfo, "jallevo.roloto540.db");
                return true;
            case R.id.actionBar_addNewDraw:
                // Opens the add-draw dialog with both text fields empty and this fragment as
                // listener, so the result comes back through saveDraw.
                DrawsList.showAddDrawDialog(getActivity(), MainActivityFragment.drawInfo, "jallevo.roloto540.db",MainActivityFragment.getMainNumbersCount(),MainActivityFragment.getBonusNumbersCount(),
                        "", "", rootView, this, statsEnabled);
                return true;
            case R.id.actionBar_search:
                DrawsList.showSearchDialog(getActivity(),MainActivityFragment.drawInfo, "jallevo.roloto540.db",
                        rootView, this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void saveDraw(Map<Integer, String> modifiedFormData, String originalDate, String originalReason, String title, String saveChanges, boolean isEditForm) {
        new DrawsDataManager(
                getActivity(),
                "jallevo.roloto540.db",
                MainActivityFragment.drawInfo,
                MainActivityFragment.appConfig,
                null,
                rootView)
                .saveUserDraw(
                        modifiedFormData,
                        originalDate,
                        originalReason,
                        title.replace(getActivity().getResources().getString(R.string.userDrawExists), ""),
                        saveChanges,
                        isEditForm);
    }

    @Override
    public DrawsList.Adapter getDrawsAdapter(){
        return drawsAdapter;
    }
    @Override
    public void setDrawsAdapter(DrawsList.Adapter adapter){
        drawsAdapter=adapter;
    }
    @Override
    public void loadDraws(){
        new DrawsList.LoadTask(getActivity(), MainActivityFragment.drawInfo, "jallevo.roloto540.db",
                "https://loto540.example", rootView, this,
                MainActivityFragment.getMainNumbersCount(),
                MainActivityFragment.getBonusNumbersCount(),
                MainActivityFragment.isRemoteCheckEnabled(),
                MainActivityFragment.appConfig,
                MainActivityFragment.serverConfig,
                MainActivityFragment.purchaseConfig,statsEnabled,DrawConfig.dataLoaded).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new int[]{0, 30}, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((MainActivityFragment) getActivity()).setCurrentScreen(3,false);

        rootView = inflater.inflate(R.layout.draw_list_main_stats, container, false);
        // Read before setupView so the view setup, menu actions and load all use the same value.
        statsEnabled = StatsPreferences.isStatsEnabled(getActivity());
        DrawConfig.applyFragmentStyle(MainActivityFragment.drawInfo,MainActivityFragment.colorScheme,rootView,3);
        DrawsList.setupView(getActivity(),MainActivityFragment.drawInfo,rootView,MainActivityFragment.purchaseConfig,MainActivityFragment.listConfig,statsEnabled);

        // Both the options menu and the data load depend on this preference; when it is false the
        // screen shows only a message and has no menu.
        if (AppUtils.getPreferences(getActivity()).getBoolean("usrChooseStats", true)) {
            setHasOptionsMenu(true);
            loadDraws();
        } else {
            MessageDialog.show(getActivity(), getString(R.string.noDataChosenMsg));
        }
        return rootView;
    }

    public void onStart() {
        super.onStart();
        MainActivityFragment.trackScreen(getActivity(),getResources().getString(R.string.screenDrawslist));
    }

}
