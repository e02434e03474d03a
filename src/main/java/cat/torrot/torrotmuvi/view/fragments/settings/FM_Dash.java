/*
 * A settings screen for picking one of three dashboards. It lists them with one row marked as
 * chosen. The marked row comes from the pending choice, Global.tempSE_DASH, while edits are
 * pending (Global.canvisSettings), and otherwise from the committed Global.SE_DASH. Tapping a row
 * stores its name as the pending choice, sets canvisSettings and rebuilds the list. The change
 * stays pending in Global until another screen commits it. Icon resource ids come from three typed
 * arrays. Two are read once and recycled; the dashboard array is kept for list rebuilds until
 * onDestroyView. Back reports TAG to the host activity's onFragmentBackPressed callback.
 */
package cat.torrot.torrotmuvi.view.fragments.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.adapters.DashboardAdapter;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.model.item_dash;
import cat.torrot.torrotmuvi.view.fragments.onFragmentBackPressed;

import java.util.ArrayList;

import timber.log.Timber;

public class FM_Dash extends Fragment implements View.OnClickListener{

    /**
     * Host activity cast in onAttach; stays null if the activity does not implement the interface.
     */
    private onFragmentBackPressed onBackPressed;

    private TextView title_dash;
    private RelativeLayout btnBack;

    private ListView DashList;
    private ArrayList<item_dash> listDashitems;
    private DashboardAdapter adapter;
    /**
     * Row titles in display order, filled once in setUpVars; fillList indexes them 0 to 2.
     */
    private String[] DashTitles;

    private TypedArray frameIcons;
    /**
     * Kept open after setUpVars because every fillList call reads ids from it; recycled in
     * onDestroyView.
     */
    private TypedArray dashIcons;
    private TypedArray stateIcons;
    /**
     * The four ids below are the only values taken from stateIcons and frameIcons, so those arrays
     * can be recycled right after.
     */
    private int state_selected;
    private int state_unselected;
    private int frame_unselected;
    private int frame_selected;

    /**
     * Passed to the host on Back so it knows which screen is returning.
     */
    private final String TAG = "Dash";


    public FM_Dash() {
        // required empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fm_dash, container, false);
        // Added to the activity's window; nothing here clears it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initializeUI(view);
        setUpVars();
        setUpButtons();

        return view;
    }

    private void initializeUI(View view) {
        // Shared flags: this screen is not the menu and its parent is "settings".
        Global.isMenu = false;
        Global.loadFMParent = "settings";
        title_dash = view.findViewById(R.id.txt_dash_title);
        DashList = view.findViewById(R.id.Dash_listview);
        // Single choice mode is set on the ListView, but which row looks selected comes only from
        // each item's frame and state icon ids.
        DashList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        btnBack = view.findViewById(R.id.Dash_btn_back);
    }

    private void setUpVars() {
        title_dash.setTypeface(Global.arial_bold);

        listDashitems = new ArrayList<>();

        DashTitles = new String[3];
        DashTitles[0] = getResources().getString(R.string.dash_title_1);
        DashTitles[1] = getResources().getString(R.string.dash_title_2);
        DashTitles[2] = getResources().getString(R.string.dash_title_3);

        stateIcons = getResources().obtainTypedArray(R.array.selector_icons);
        frameIcons = getResources().obtainTypedArray(R.array.frame_icons);
        dashIcons = getResources().obtainTypedArray(R.array.dash_icons);

        // Index 0 holds the unselected variant and index 1 the selected one; -1 is returned if an
        // entry is missing.
        state_unselected = stateIcons.getResourceId(0, -1);
        state_selected = stateIcons.getResourceId(1, -1);
        frame_unselected = frameIcons.getResourceId(0, -1);
        frame_selected = frameIcons.getResourceId(1, -1);
        stateIcons.recycle();
        frameIcons.recycle();
        // Needs DashTitles, the four icon ids and dashIcons, so it must run after everything
        // above.
        fillList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // fillList reads dashIcons again on every tap, so it is released only with the view.
        dashIcons.recycle();
    }

    private void setUpButtons() {
        btnBack.setOnClickListener(this);
    }

    /**
     * Rebuilds all three rows from the shared settings state and installs a fresh adapter and
     * click listener on each call.
     */
    private void fillList() {
        // Cleared first so repeated calls from row taps never grow the list beyond three rows.
        listDashitems.clear();
        // Pending choices take priority over the committed value while edits are unconfirmed.
        if(Global.canvisSettings) {
            // Matching ignores case; any other value, including an empty string, falls to the last
            // branch and marks row 0.
            if(Global.tempSE_DASH.equalsIgnoreCase("Dashboard3")) {
                // Row order is fixed across branches: row 0 uses dashIcons index 2, row 1 index 0
                // with grey text, row 2 index 1. Only the frame and state ids change.
                listDashitems.add(new item_dash(DashTitles[0], frame_unselected, state_unselected, dashIcons.getResourceId(2,-1), Global.white_color));
                listDashitems.add(new item_dash(DashTitles[1], frame_unselected, state_unselected, dashIcons.getResourceId(0,-1), Global.grey_color));
                listDashitems.add(new item_dash(DashTitles[2], frame_selected, state_selected, dashIcons.getResourceId(1,-1), Global.white_color));
            } else if(Global.tempSE_DASH.equalsIgnoreCase("Dashboard2")) {
                listDashitems.add(new item_dash(DashTitles[0], frame_unselected, state_unselected, dashIcons.getResourceId(2,-1), Global.white_color));
                listDashitems.add(new item_dash(DashTitles[1], frame_selected, state_selected, dashIcons.getResourceId(0,-1), Global.grey_color));
                listDashitems.add(new item_dash(DashTitles[2], frame_unselected, state_unselected, dashIcons.getResourceId(1,-1), Global.white_color));
            } else { // Dashboard1
                listDashitems.add(new item_dash(DashTitles[0], frame_selected, state_selected, dashIcons.getResourceId(2,-1), Global.white_color));
                listDashitems.add(new item_dash(DashTitles[1], frame_unselected, state_unselected, dashIcons.getResourceId(0,-1), Global.grey_color));
                listDashitems.add(new item_dash(DashTitles[2], frame_unselected, state_unselected, dashIcons.getResourceId(1,-1), Global.white_color));
            }
        } else {
            if(Global.SE_DASH.equalsIgnoreCase("Dashboard3")) {
                listDashitems.add(new item_dash(DashTitles[0], frame_unselected, state_unselected, dashIcons.getResourceId(2,-1), Global.white_color));
                listDashitems.add(new item_dash(DashTitles[1], frame_unselected, state_unselected, dashIcons.getResourceId(0,-1), Global.grey_color));
                listDashitems.add(new item_dash(DashTitles[2], frame_selected, state_selected, dashIcons.getResourceId(1,-1), Global.white_color));
            } else if(Global.SE_DASH.equalsIgnoreCase("Dashboard2")) {
                listDashitems.add(new item_dash(DashTitles[0], frame_unselected, state_unselected, dashIcons.getResourceId(2,-1), Global.white_color));
                listDashitems.add(new item_dash(DashTitles[1], frame_selected, state_selected, dashIcons.getResourceId(0,-1), Global.grey_color));
                listDashitems.add(new item_dash(DashTitles[2], frame_unselected, state_unselected, dashIcons.getResourceId(1,-1), Global.white_color));

            } else { // Dashboard1
                listDashitems.add(new item_dash(DashTitles[0], frame_selected, state_selected, dashIcons.getResourceId(2,-1), Global.white_color));
                listDashitems.add(new item_dash(DashTitles[1], frame_unselected, state_unselected, dashIcons.getResourceId(0,-1), Global.grey_color));
                listDashitems.add(new item_dash(DashTitles[2], frame_unselected, state_unselected, dashIcons.getResourceId(1,-1), Global.white_color));
            }
        }

        // A new adapter over the rebuilt list replaces the previous one each time.
        adapter = new DashboardAdapter(listDashitems, getContext());
        DashList.setAdapter(adapter);
        DashList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 1 and 2 map to "Dashboard1", "Dashboard2" and "Dashboard3". These
                // are the names fillList and the confirm screen compare against.
                switch(position) {
                    case 0:
                        Timber.d("FM_DASH CLICK -> " + "Dashboard1");
                        listDashitems.get(0).setFrame_state(frame_selected);
                        listDashitems.get(0).setState_icon(state_selected);
                        listDashitems.get(1).setFrame_state(frame_unselected);
                        listDashitems.get(1).setState_icon(state_unselected);
                        listDashitems.get(2).setFrame_state(frame_unselected);
                        listDashitems.get(2).setState_icon(state_unselected);
                        Global.tempSE_DASH = "Dashboard1";
                        break;
                    case 1:
                        Timber.d("FM_DASH CLICK -> " + "Dashboard2");
                        listDashitems.get(0).setFrame_state(frame_unselected);
                        listDashitems.get(0).setState_icon(state_unselected);
                        listDashitems.get(1).setFrame_state(frame_selected);
                        listDashitems.get(1).setState_icon(state_selected);
                        listDashitems.get(2).setFrame_state(frame_unselected);
                        listDashitems.get(2).setState_icon(state_unselected);
                        Global.tempSE_DASH = "Dashboard2";
                        break;
                    case 2:
                        Timber.d("FM_DASH CLICK -> " + "Dashboard3");
                        listDashitems.get(0).setFrame_state(frame_unselected);
                        listDashitems.get(0).setState_icon(state_unselected);
                        listDashitems.get(1).setFrame_state(frame_unselected);
                        listDashitems.get(1).setState_icon(state_unselected);
                        listDashitems.get(2).setFrame_state(frame_selected);
                        listDashitems.get(2).setState_icon(state_selected);
                        Global.tempSE_DASH = "Dashboard3";
                        break;
                }

                // Marks the edit as pending, so the fillList below reads tempSE_DASH and rebuilds
                // the rows to match the tapped one. For example, tapping position 2 makes row 2
                // the only selected row.
                Global.canvisSettings = true;
                fillList();
            }
        });
    }

    private void actionBack() {
        onBackPressed.onFragmentBackPressed(TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // If this cast fails, onBackPressed stays null.
            onBackPressed = (onFragmentBackPressed) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Dash_btn_back:
                actionBack();
                break;
        }
    }
}
