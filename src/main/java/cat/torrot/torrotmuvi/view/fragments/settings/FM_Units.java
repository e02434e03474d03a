/*
 * Shows a two-row list for choosing kilometres or miles and records the choice in shared global
 * settings state. onCreateView runs initializeUI, setUpVars and setUpButtons in that order,
 * because setUpVars uses the views found by initializeUI and loads the titles and icon ids that
 * fillList reads. fillList takes the selected row from Global.tempSE_UNITS when
 * Global.canvisSettings is set, and otherwise from the saved Global.SE_UNITS. A row click writes
 * tempSE_UNITS, sets canvisSettings and rebuilds the list. The back button reports TAG to the host
 * activity through onFragmentBackPressed.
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
import cat.torrot.torrotmuvi.adapters.UnitsAdapter;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.model.item_units;
import cat.torrot.torrotmuvi.view.fragments.onFragmentBackPressed;

import java.util.ArrayList;

import timber.log.Timber;

public class FM_Units extends Fragment implements View.OnClickListener {

    /**
     * Passed to the host on back so it can tell which fragment is leaving.
     */
    private final String TAG = "Units";

    /**
     * Host callback assigned in onAttach; it stays null if the activity does not implement
     * onFragmentBackPressed.
     */
    private onFragmentBackPressed onBackPressed;

    // UI
    private RelativeLayout btnBack;
    private TextView title_units;

    //list variables
    private ListView UnitsList;
    /**
     * Cleared and refilled on every fillList call; the same list instance is handed to each new
     * adapter.
     */
    private ArrayList<item_units> listUnitsitems;
    /**
     * Index 0 is kilometres and index 1 is miles, matching both the row order and the click
     * positions.
     */
    private String[] UnitsTitles;
    /**
     * Drawable resource ids read from the selector_icons array, used as the row's state icon.
     */
    private int state_selected, state_unselected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fm_units, container, false);

        //keep screen on
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Order matters: setUpVars needs title_units and UnitsList, which only initializeUI
        // assigns.
        initializeUI(view);
        setUpVars();
        setUpButtons();

        return view;
    }

    //******************************************************************************************
    // INITIALIZE UI VARIABLES
    //******************************************************************************************
    private void initializeUI(View view) {

        // Shared navigation state: marks that the menu is not showing and that this screen's
        // parent is settings.
        Global.isMenu = false;
        Global.loadFMParent = "settings";

        //title
        title_units = view.findViewById(R.id.txt_units_title);

        //items
        UnitsList = view.findViewById(R.id.Units_listview);
        // Single choice mode lets only one row be checked at a time.
        UnitsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //buttons
        btnBack = view.findViewById(R.id.Units_btn_back);

    }
    //******************************************************************************************
    // SET UP VARIABLES
    //******************************************************************************************

    private void setUpVars() {

        //typeface
        title_units.setTypeface(Global.arial_bold);

        //elements
        listUnitsitems = new ArrayList<>();
        // Filled before fillList runs, which reads both entries.
        UnitsTitles = new String[2];
        UnitsTitles[0] = getResources().getString(R.string.unit_title_km);
        UnitsTitles[1] = getResources().getString(R.string.unit_title_miles);

        //obtain selector icon resource IDs
        TypedArray typedArray = getResources().obtainTypedArray(R.array.selector_icons);
        // Array index 0 holds the unselected icon and index 1 the selected one; -1 is returned if
        // an entry is not a resource.
        state_unselected = typedArray.getResourceId(0, -1);
        state_selected = typedArray.getResourceId(1, -1);
        // The ids are plain ints, so they stay usable after the TypedArray is released.
        typedArray.recycle();

        //fill list
        fillList();

    }

    //******************************************************************************************
    // SET UP BUTTONS
    //******************************************************************************************

    private void setUpButtons() {
        btnBack.setOnClickListener(this);
    }

    //******************************************************************************************
    // METHOD TO FILL THE LIST
    //******************************************************************************************

    private void fillList() {

        //clear list
        listUnitsitems.clear();

        //fill list
        if (Global.canvisSettings) {
            // Comparison ignores case, so "km" or "KM" also pick the first row; any other value,
            // for example "Miles", selects the second row.
            if (Global.tempSE_UNITS.equalsIgnoreCase("Km")) {
                // Text colours stay fixed per row (white first, grey second) whatever is chosen;
                // only the state icon marks the selection.
                listUnitsitems.add(new item_units(UnitsTitles[0], state_selected, Global.white_color));
                listUnitsitems.add(new item_units(UnitsTitles[1], state_unselected, Global.grey_color));
            }
            else {
                listUnitsitems.add(new item_units(UnitsTitles[0], state_unselected, Global.white_color));
                listUnitsitems.add(new item_units(UnitsTitles[1], state_selected, Global.grey_color));
            }
        }
        else {
            // With no pending change, the saved unit decides the selection in the same way.
            if (Global.SE_UNITS.equalsIgnoreCase("Km")) {
                listUnitsitems.add(new item_units(UnitsTitles[0], state_selected, Global.white_color));
                listUnitsitems.add(new item_units(UnitsTitles[1], state_unselected, Global.grey_color));
            }
            else {
                listUnitsitems.add(new item_units(UnitsTitles[0], state_unselected, Global.white_color));
                listUnitsitems.add(new item_units(UnitsTitles[1], state_selected, Global.grey_color));
            }
        }

        //create and asign the adapter
        UnitsAdapter adapter = new UnitsAdapter(listUnitsitems, getContext());
        // A new adapter is built on every call and replaces the one the list had.
        UnitsList.setAdapter(adapter);

        //implement item click
        UnitsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position follows UnitsTitles order: 0 kilometres, 1 miles; any other position
                // changes nothing but still triggers the rebuild below.
                switch (position) {

                    case 0: //Km
                        Timber.d("FM_UNITS CLICK -> Kilometers");
                        // These icon changes are replaced right away by fillList, which rebuilds
                        // the rows from tempSE_UNITS.
                        listUnitsitems.get(0).setState_icon(state_selected);
                        listUnitsitems.get(1).setState_icon(state_unselected);
                        // Stored as "Km" so the equalsIgnoreCase check in fillList selects the
                        // first row on rebuild.
                        Global.tempSE_UNITS = "Km";
                        break;

                    case 1: //miles
                        Timber.d("FM_UNITS CLICK -> Miles");
                        listUnitsitems.get(0).setState_icon(state_unselected);
                        listUnitsitems.get(1).setState_icon(state_selected);
                        Global.tempSE_UNITS = "Miles";
                        break;

                    default:
                        break;
                }

                //set canvis settings
                Global.canvisSettings = true;
                // canvisSettings is now true, so the rebuild reads tempSE_UNITS and shows the new
                // choice. Example: tapping miles sets "Miles", and the rebuild puts the selected
                // icon on row 1. It also sets a new adapter and click listener.
                fillList();
            }
        });

    }

    //******************************************************************************************
    // ACTION BACK
    //******************************************************************************************

    private void actionBack() {

        //switch fragments
        onBackPressed.onFragmentBackPressed(TAG);
    }

    //******************************************************************************************
    // FRAGMENT LISTENERS
    //******************************************************************************************

    //on re-check when attach
    @Override
    public void onAttach(Context context) {
        // Must run before the cast so the fragment's attach bookkeeping happens first.
        super.onAttach(context);

        //implement callback
        try {
            // A host that does not implement the interface only has the cast failure printed,
            // leaving onBackPressed null.
            onBackPressed = (onFragmentBackPressed) context;

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
    //******************************************************************************************
    // ON CLICK LISTENER
    //******************************************************************************************

    @Override
    public void onClick(View view) {

        // Only the back button is registered with this listener in setUpButtons.
        int id = view.getId();

        switch (id) {

            //back fragment
            case R.id.Units_btn_back:
                // Other view ids fall through to default and do nothing.
                actionBack();
                break;

            default:
                break;
        }
    }
}
