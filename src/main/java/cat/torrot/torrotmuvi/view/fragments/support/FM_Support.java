/*
 * Shows a four-row support menu and routes each row tap to a browser page or, through the host's
 * onSListClicklistener, to a screen key from Global. onCreateView runs initializeUI, setUpVars and
 * setUpButtons in that order. setUpVars loads the titles and the support_icons TypedArray, fills
 * the list, and then recycles the array, so fillList depends on it being open. The back button
 * hands back navigation to the activity.
 */
package cat.torrot.torrotmuvi.view.fragments.support;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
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
import cat.torrot.torrotmuvi.adapters.SupportAdapter;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.model.item_support;

import java.util.ArrayList;

import timber.log.Timber;

public class FM_Support extends Fragment implements View.OnClickListener {

    /**
     * Host callback assigned in onAttach; it stays null if the activity does not implement
     * onSListClicklistener.
     */
    onSListClicklistener mListCallback;

    //UI varables
    private TextView title_support;
    private RelativeLayout btnBack;

    //list variables
    private ListView SupportList;
    private ArrayList<item_support> listSupportitems;
    private String[] SupportTitles;
    /**
     * Open only inside setUpVars, from obtainTypedArray until recycle; fillList reads icon ids
     * from it.
     */
    private TypedArray SupportIcons;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fm_support, container, false);

        //keep screen on
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //INITIALIZE UI VARIABLES
        initializeUI(view);

        //SET UP VARIABLES
        setUpVars();

        //SET UP BUTTONS
        setUpButtons();

        return view;
    }

    //******************************************************************************************
    // INITIALIZE UI VARIABLES
    //******************************************************************************************
    private void initializeUI(View view) {

        // Shared navigation state: not on the menu itself, and the parent screen is Menu.
        Global.isMenu = false;
        Global.loadFMParent = "Menu";

        //title
        title_support = view.findViewById(R.id.txt_support_title);

        //list
        SupportList = view.findViewById(R.id.Support_listview);
        // Only one support row can be checked at a time.
        SupportList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //button
        btnBack = view.findViewById(R.id.Support_btn_back);
    }

    //******************************************************************************************
    // SET UP VARIABLES
    //******************************************************************************************

    private void setUpVars() {

        //typeface
        title_support.setTypeface(Global.arial_bold);

        //elements
        listSupportitems = new ArrayList<>();
        // Index equals row and click position: 0 online, 1 send, 2 view, 3 scan.
        SupportTitles = new String[4];
        SupportTitles[0] = getResources().getString(R.string.support_title_online);
        SupportTitles[1] = getResources().getString(R.string.support_title_send);
        SupportTitles[2] = getResources().getString(R.string.support_title_view);
        SupportTitles[3] = getResources().getString(R.string.support_title_scan);

        //obtain support icon array resource IDs
        SupportIcons = getResources().obtainTypedArray(R.array.support_icons);

        //fill list
        fillList();
        // fillList reads SupportIcons, so it may only run between obtainTypedArray and this
        // recycle.
        SupportIcons.recycle();

    }

    //******************************************************************************************
    // SET UP BUTTONS
    //******************************************************************************************

    private void setUpButtons() {

        //button
        btnBack.setOnClickListener(this);
    }

    //******************************************************************************************
    // FILL LIST
    //******************************************************************************************

    private void fillList() {

        //clear list
        listSupportitems.clear();

        //fill list
        listSupportitems.add(new item_support(SupportIcons.getResourceId(0, -1),SupportTitles[0], Global.white_color));
        // Row colours alternate white and grey, starting with white on row 0.
        listSupportitems.add(new item_support(SupportIcons.getResourceId(1, -1),SupportTitles[1], Global.grey_color));
        listSupportitems.add(new item_support(SupportIcons.getResourceId(2, -1),SupportTitles[2], Global.white_color));
        listSupportitems.add(new item_support(SupportIcons.getResourceId(3, -1),SupportTitles[3], Global.grey_color));

        //create and asign the adapter
        SupportAdapter adapter = new SupportAdapter(listSupportitems, getContext());
        // The adapter holds listSupportitems, which fillList has just filled.
        SupportList.setAdapter(adapter);

        //implement item click
        SupportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow the SupportTitles order set in setUpVars.
                switch (position) {

                    case 0: //Online support
                        Timber.d("FM_SUPPORT CLICK -> Online support");
                        // ACTION_VIEW with a web URI hands the page to whichever app handles
                        // browsing.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/es/contacto"));
                        startActivity(browserIntent);
                        break;

                    case 1: //send motorcycle logs
                        Timber.d("FM_SUPPORT CLICK -> Send motorcycle logs");
                        break;

                    case 2: //view warnings
                        Timber.d("FM_SUPPORT CLICK -> View warnings");
                        // The host receives Global.SUPPORT_WARNINGS and decides which screen to
                        // show.
                        mListCallback.onSListClicklistener(Global.SUPPORT_WARNINGS);
                        break;

                    case 3: //scan for devices
                        Timber.d("FM_SUPPORT CLICK -> Scan for devices");
                        // The host receives Global.SUPPORT_SCAN, the key for the device scan
                        // screen.
                        mListCallback.onSListClicklistener(Global.SUPPORT_SCAN);
                        break;

                    default:
                        break;
                }

            }
        });

    }

    //******************************************************************************************
    // ACTION BACK
    //******************************************************************************************

    private void actionBack() {

        Timber.d("FM_SUPPORT -> BACK");
        // Back is left to the activity's own back handling.
        getActivity().onBackPressed();
    }

    //******************************************************************************************
    // FRAGMENT LISTENERS AND CALLBACKS
    //******************************************************************************************


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //implement callback
        try {
            // A host that does not implement the interface only has the cast failure printed,
            // leaving mListCallback null.
            mListCallback = (onSListClicklistener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    //******************************************************************************************
    // ON CLICK LISTENER
    //******************************************************************************************

    @Override
    public void onClick(View view) {

        // Only the back button is registered with this listener.
        int id = view.getId();

        switch (id) {

            //back fragment
            case R.id.Support_btn_back:
                actionBack();
                break;

            default:
                break;
        }
    }

    //******************************************************************************************
    // CALL BACKS
    //******************************************************************************************

    public interface onSListClicklistener {

        /**
         * target is one of the Global keys SUPPORT_WARNINGS or SUPPORT_SCAN sent by the row click
         * handler.
         */
        void onSListClicklistener(String target);
    }
}
