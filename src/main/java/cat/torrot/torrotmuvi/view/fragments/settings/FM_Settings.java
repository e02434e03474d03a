/*
 * The settings menu screen. It lists three rows: units, sync time and dashboard. Each row shows
 * the pending value while Global.canvisSettings is set, and the committed value otherwise. Before
 * building rows, fillList converts the remaining-trip distance string to the displayed unit, seeds
 * empty pending values and normalises dashboard names. Tapping the units or dashboard row sends an
 * option constant to the host through onListClicklistener. The confirm button, shown only while
 * edits are pending, calls onConfirmClickedListener outside demo mode. The host activity must
 * implement both interfaces; onAttach casts it to each.
 */
package cat.torrot.torrotmuvi.view.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.adapters.SingleTextAdapter;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.global.UnixTime;
import cat.torrot.torrotmuvi.model.item_singleText;

import java.util.ArrayList;

import timber.log.Timber;

public class FM_Settings extends Fragment implements View.OnClickListener{

    private TextView title_settings;
    private TextView txt_btn_confirm;
    private RelativeLayout btnBack;
    private LinearLayout btnConfirm;

    private ListView SettingsList;
    private ArrayList<item_singleText> listSingleitems;
    private String[] SettingsTitles;

    /**
     * Both callbacks are taken from the host activity in onAttach; if the first cast fails,
     * neither is assigned.
     */
    onConfirmClickedListener mCallback;
    onListClicklistener mListCallback;

    public FM_Settings() {
        // required empty constructor
    }

    public TextView getTitle_settings() {
        return title_settings;
    }

    public void setTitle_settings(TextView title_settings) {
        this.title_settings = title_settings;
    }

    public TextView getTxt_btn_confirm() {
        return txt_btn_confirm;
    }

    public void setTxt_btn_confirm(TextView txt_btn_confirm) {
        this.txt_btn_confirm = txt_btn_confirm;
    }

    public RelativeLayout getBtnBack() {
        return btnBack;
    }

    public void setBtnBack(RelativeLayout btnBack) {
        this.btnBack = btnBack;
    }

    public LinearLayout getBtnConfirm() {
        return btnConfirm;
    }

    public void setBtnConfirm(LinearLayout btnConfirm) {
        this.btnConfirm = btnConfirm;
    }

    public ListView getSettingsList() {
        return SettingsList;
    }

    public void setSettingsList(ListView settingsList) {
        SettingsList = settingsList;
    }

    public ArrayList<item_singleText> getListSingleitems() {
        return listSingleitems;
    }

    public void setListSingleitems(ArrayList<item_singleText> listSingleitems) {
        this.listSingleitems = listSingleitems;
    }

    public String[] getSettingsTitles() {
        return SettingsTitles;
    }

    public void setSettingsTitles(String[] settingsTitles) {
        SettingsTitles = settingsTitles;
    }

    public onConfirmClickedListener getmCallback() {
        return mCallback;
    }

    public void setmCallback(onConfirmClickedListener mCallback) {
        this.mCallback = mCallback;
    }

    public onListClicklistener getmListCallback() {
        return mListCallback;
    }

    public void setmListCallback(onListClicklistener mListCallback) {
        this.mListCallback = mListCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fm_settings, container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initializeUI(view);
        setUpVars();
        setUpButtons();

        return view;
    }

    private void initializeUI(View view) {
        Global.isMenu = false;
        // Unlike the dash and confirm screens, this one records "Menu" as its parent.
        Global.loadFMParent = "Menu";
        title_settings = view.findViewById(R.id.txt_settings_title);
        txt_btn_confirm = view.findViewById(R.id.txt_settings_btn_apply);
        SettingsList = view.findViewById(R.id.Settings_listview);
        SettingsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        btnBack = view.findViewById(R.id.Settings_btn_back);
        btnConfirm = view.findViewById(R.id.Settings_btn_confirm);
    }

    private void setUpVars() {
        title_settings.setTypeface(Global.arial_bold);
        txt_btn_confirm.setTypeface(Global.arial_bold);

        // Logs the current timestamp for debugging; the value is not used further.
        Timber.d(" unixTime BLE -> " + UnixTime.getUnixTimestamp(UnixTime.getCurrentDate()));

        listSingleitems = new ArrayList<>();

        SettingsTitles = new String[3];
        SettingsTitles[0] = getResources().getString(R.string.se_title_setunits);
        SettingsTitles[1] = getResources().getString(R.string.se_title_sync);
        SettingsTitles[2] = getResources().getString(R.string.se_title_dash);



        // Visibility is chosen once per view creation from the pending flag; nothing here updates
        // it later.
        if(Global.canvisSettings) {
            btnConfirm.setVisibility(View.VISIBLE);
        } else {
            btnConfirm.setVisibility(View.INVISIBLE);
        }
        fillList();
    }

    private void setUpButtons() {
        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Public and called on every view creation; also handed to the adapter below along with this
     * fragment.
     */
    public void fillList() {
        listSingleitems.clear();
        SetResTripUnits();

        // Empty pending values are seeded from the committed ones, so an unedited row shows the
        // current setting.
        if(Global.tempSE_UNITS.length() <= 0) Global.tempSE_UNITS = Global.SE_UNITS;
        if(Global.tempSE_DASH.length() <= 0) Global.tempSE_DASH = Global.SE_DASH;


        //Dashboard correction to avoid empty cases
        if(!Global.tempSE_DASH.equals("Dashboard2") && !Global.tempSE_DASH.equals("Dashboard3"))
            Global.tempSE_DASH = "Dashboard1";
        // The committed name is normalised too. The comparison here is case-sensitive, so "", or
        // "dashboard2" in lower case, becomes "Dashboard1".
        if(!Global.SE_DASH.equals("Dashboard2") && !Global.SE_DASH.equals("Dashboard3"))
            Global.SE_DASH = "Dashboard1";

        if(Global.canvisSettings) {
            listSingleitems.add(new item_singleText(SettingsTitles[0], Global.tempSE_UNITS, Global.white_color, false));
            // The sync row shows the committed SE_TIME in grey with the flag true in both
            // branches; pending edits never change it here.
            listSingleitems.add(new item_singleText(SettingsTitles[1], Global.SE_TIME, Global.grey_color, true));
            listSingleitems.add(new item_singleText(SettingsTitles[2], Global.tempSE_DASH, Global.white_color, false));
        } else {
            listSingleitems.add(new item_singleText(SettingsTitles[0], Global.SE_UNITS, Global.white_color, false));
            listSingleitems.add(new item_singleText(SettingsTitles[1], Global.SE_TIME, Global.grey_color, true));
            listSingleitems.add(new item_singleText(SettingsTitles[2], Global.SE_DASH, Global.white_color, false));
        }

        SingleTextAdapter adapter = new SingleTextAdapter(listSingleitems, getContext(), this);
        SettingsList.setAdapter(adapter);
        SettingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 1 (sync) has no case, so tapping it does nothing here.
                switch(position) {
                    case 0:
                        Timber.d("FM_SETTINGS CLICK -> " + "SET UNITS");
                        mListCallback.onListClicklistener(Global.SETTINGS_SETUNITS);
                        break;
                    case 2:
                        Timber.d("FM_SETTINGS CLICK -> " + "SELECT DASHBOARD");
                        mListCallback.onListClicklistener(Global.SETTINGS_SETDASHBOARD);
                        break;
                }
            }
        });
    }

    private void actionBack() {
        // Uses the activity's own back handling rather than the onFragmentBackPressed callback the
        // other settings screens use.
        getActivity().onBackPressed();
    }

    private void actionConfirm() {
        // Does nothing when there are no pending edits or in demo mode.
        if(Global.canvisSettings && !Global.isDemo)
            mCallback.onConfirmClickedListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mCallback = (onConfirmClickedListener) context;
            mListCallback = (onListClicklistener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Settings_btn_back:
                actionBack();
                break;
            case R.id.Settings_btn_confirm:
                actionConfirm();
                break;

        }
    }

    /**
     * Rewrites Global.SE_RESTRIP in place so its unit matches the units about to be displayed.
     */
    private void SetResTripUnits() {
        // While edits are pending (canvisSettings) the pending units win over the committed ones.
        // Either way, only a value in the opposite unit is converted.
        String units = Global.canvisSettings ? Global.tempSE_UNITS : Global.SE_UNITS;
        // The contains checks are case-sensitive. A value already in the target unit, or one with
        // neither suffix, is left unchanged, as is the value when units are neither Km nor Miles.
        if (units.equalsIgnoreCase("Km")){
            if (Global.SE_RESTRIP.contains("miles")) {
                // Takes the text before the first space and swaps a decimal comma for a point. For
                // example, "12,5 miles" parses as 12.5, and the result is convertMilesToKm(12.5)
                // followed by " km".
                double distanceInMiles = Double.parseDouble(Global.SE_RESTRIP.split(" ")[0].replace(',','.'));
                Global.SE_RESTRIP = Global.convertMilesToKm(distanceInMiles) + " km";
            }

        } else if (units.equalsIgnoreCase("Miles")) {
            if (Global.SE_RESTRIP.contains("km")) {
                double distanceInKm = Double.parseDouble(Global.SE_RESTRIP.split(" ")[0].replace(',','.'));
                Global.SE_RESTRIP = Global.convertKmToMiles(distanceInKm) + " miles";
            }
        }
    }

    /**
     * Implemented by the host activity; fired only from actionConfirm.
     */
    public interface onConfirmClickedListener {
        void onConfirmClickedListener();
    }

    /**
     * Receives Global.SETTINGS_SETUNITS or Global.SETTINGS_SETDASHBOARD depending on the tapped
     * row.
     */
    public interface onListClicklistener {
        void onListClicklistener(String option);
    }
}
