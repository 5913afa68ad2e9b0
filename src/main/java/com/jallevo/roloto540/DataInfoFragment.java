/*
 * Shows the data management screen, with buttons for backup, restore, deleting the user archive,
 * updating from the internet, and reinserting draw data. onCreateView wires all five buttons to
 * one onClick, which dispatches on the view id. It also creates a BackupManager held in
 * dataManager, which onClick reuses for backup and internet update, so clicks depend on
 * onCreateView having run first.
 */
package com.jallevo.roloto540;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.jallevo.educatednumbers.BackupManager;
import com.jallevo.educatednumbers.ConnectionChecker;

public class DataInfoFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    /**
     * Created in onCreateView; backup is an instance call on it, and it is also passed to the
     * internet update, while restore and delete use static BackupManager methods.
     */
    BackupManager dataManager;

    public void onClick(View v) {
        if (v.getId() == R.id.btnBackup) {
            // The backup, restore and delete buttons are passed in, so the manager can act on them
            // while the backup runs.
            dataManager.backup(
                    rootView.findViewById(R.id.btnBackup),
                    rootView.findViewById(R.id.btnRestore),
                    rootView.findViewById(R.id.btnDeleteUserArchive));
        } else if (v.getId() == R.id.btnRestore) {
            BackupManager.restore(getActivity(), MainActivityFragment.drawInfo, "jallevo.roloto540.db", rootView,DrawConfig.dataLoaded,MainActivityFragment.getMainNumbersCount(),MainActivityFragment.getBonusNumbersCount());
        } else if (v.getId() == R.id.btnDeleteUserArchive) {
            BackupManager.deleteArchive(getActivity(), MainActivityFragment.drawInfo, "jallevo.roloto540.db", rootView,DrawConfig.dataLoaded,MainActivityFragment.getMainNumbersCount(),MainActivityFragment.getBonusNumbersCount());
        } else if (v.getId() == R.id.doInternetUpdate) {
            //check internet and do request
            ConnectionChecker connectionHelper = new ConnectionChecker(getActivity());
            // The update is only requested when the device reports a connection; otherwise a long
            // toast shows the no-internet title and message on two lines.
            if(connectionHelper.isConnected()) {
                ((MainActivityFragment) getActivity()).updateFromInternet(getActivity(), dataManager,
                        rootView.findViewById(R.id.btnBackup),
                        rootView.findViewById(R.id.btnRestore),
                        rootView.findViewById(R.id.btnDeleteUserArchive));
            }
            else {
                //show operation failure
                Toast.makeText(getActivity(), getResources().getString(R.string.noInternetTitle) + "\n" + getResources().getString(R.string.noInternetMsg), Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.btnReInsertDrawData) {
            //re-insert data
            ((MainActivityFragment) getActivity()).reinsertDrawData(null,null,null,null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((MainActivityFragment) getActivity()).setCurrentScreen(9,true);

        rootView = inflater.inflate(R.layout.data_info_main, container, false);
        DrawConfig.applyFragmentStyle(MainActivityFragment.drawInfo,MainActivityFragment.colorScheme,rootView,9);
        Button btnBackup = rootView.findViewById(R.id.btnBackup);
        btnBackup.setOnClickListener(this);

        Button btnRestore = rootView.findViewById(R.id.btnRestore);
        btnRestore.setOnClickListener(this);

        Button doInternetUpdateButton = rootView.findViewById(R.id.doInternetUpdate);
        doInternetUpdateButton.setOnClickListener(this);

        Button btnDeleteUserArchive = rootView.findViewById(R.id.btnDeleteUserArchive);
        btnDeleteUserArchive.setOnClickListener(this);

        Button btnReInsertDrawData = rootView.findViewById(R.id.btnReInsertDrawData);
        btnReInsertDrawData.setOnClickListener(this);

        // The update button is set up before dataManager exists; it only needs the activity, the
        // button and the root view.
        BackupManager.setupUpdateButton(getActivity(), doInternetUpdateButton, rootView);

        dataManager = new BackupManager(getActivity(), "jallevo.roloto540.db",MainActivityFragment.drawInfo,rootView, DrawConfig.dataLoaded);
        // initButtons receives the same three buttons that onClick later passes to backup.
        dataManager.initButtons(btnBackup,btnRestore,btnDeleteUserArchive);

        // Fills the server information area with the app version name taken from
        // MainActivityFragment.
        BackupManager.showServerInfo(getActivity(), rootView, "https://loto540.example", MainActivityFragment.getVersionName());

        return rootView;
    }

    public void onStart() {
        super.onStart();

        MainActivityFragment.trackScreen(getActivity(),getResources().getString(R.string.screenDataInfo));
    }

}
