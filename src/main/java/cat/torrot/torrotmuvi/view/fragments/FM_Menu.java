/*
 * Shows the main menu of eight options and passes each chosen option to the host activity as a
 * Global MO_ string through onOptionMenuClickedListener. A status row is shown while
 * Global.BLE_CONNECTED is true and hidden otherwise. Its visibility is set once at creation and
 * then polled every 50 ms by a static Timer. The timer is started from setUpVars and onResume, and
 * cancelled in onStop and before most options are passed on.
 */
package cat.torrot.torrotmuvi.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;

import java.util.Timer;
import java.util.TimerTask;

public class FM_Menu extends Fragment implements View.OnClickListener {

    /**
     * Static, so every instance of this fragment shares it. timerpantalla creates a timer only
     * while this is null, and stopTimer cancels it and resets it to null.
     */
    private static Timer timerRefresh;

    //Layouts
    private LinearLayout btnSettings, btnRide, btnTotal, btnBatteries, btnSupport, btnTorrot, btnFacebook, btnAbout, ll_status_info;

    //Text Views
    private TextView txt_btn_settings, txt_btn_ride, txt_btn_total, txt_btn_batteries, txt_btn_support, txt_btn_torrot, txt_btn_facebook, txt_btn_about, txt_status_info;

    /**
     * Set in onAttach from the host context. The host must implement the interface, because a
     * failed cast is only printed and leaves this null for actionBtnMenu.
     */
    onOptionMenuClickedListener mCallback;
    public interface onOptionMenuClickedListener {
        void onOptionMenuClickedListener(String option);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_menu, container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initializeUI(view);
        setUpVars();
        setUpButtons();
        return view;
    }

    private void initializeUI(View view) {
        Global.isMenu = true;
        Global.loadFMParent = "Menu";

        //Get Controls
        btnSettings = view.findViewById(R.id.btn_settings);
        btnRide = view.findViewById(R.id.btn_ride);
        btnTotal = view.findViewById(R.id.btn_total);
        btnBatteries = view.findViewById(R.id.btn_batteries);
        btnSupport = view.findViewById(R.id.btn_support);
        btnTorrot = view.findViewById(R.id.btn_torrotsite);
        btnFacebook = view.findViewById(R.id.btn_facebook);
        btnAbout = view.findViewById(R.id.btn_about);
        txt_btn_settings = view.findViewById(R.id.txt_btn_settings);
        txt_btn_ride = view.findViewById(R.id.txt_btn_ride);
        txt_btn_total = view.findViewById(R.id.txt_btn_total);
        txt_btn_batteries = view.findViewById(R.id.txt_btn_batteries);
        txt_btn_support = view.findViewById(R.id.txt_btn_support);
        txt_btn_torrot = view.findViewById(R.id.txt_btn_torrotsite);
        txt_btn_facebook = view.findViewById(R.id.txt_btn_facebook);
        txt_btn_about = view.findViewById(R.id.txt_btn_about);
        ll_status_info = view.findViewById(R.id.ll_status_info);
        txt_status_info = view.findViewById(R.id.txt_status_info);
    }

    private void setUpVars() {
        txt_btn_settings.setTypeface(Global.arial_regular);
        txt_btn_ride.setTypeface(Global.arial_regular);
        txt_btn_total.setTypeface(Global.arial_regular);
        txt_btn_batteries.setTypeface(Global.arial_regular);
        txt_btn_support.setTypeface(Global.arial_regular);
        txt_btn_torrot.setTypeface(Global.arial_regular);
        txt_btn_facebook.setTypeface(Global.arial_regular);
        txt_btn_about.setTypeface(Global.arial_regular);
        txt_status_info.setTypeface(Global.arial_regular);
        // Sets the status row right away so it is correct before the first timer tick 50 ms later.
        if (Global.BLE_CONNECTED)
            ll_status_info.setVisibility(View.VISIBLE);
        else
            ll_status_info.setVisibility(View.INVISIBLE);
        timerpantalla();
    }

    private void setUpButtons() {
        btnSettings.setOnClickListener(this);
        btnRide.setOnClickListener(this);
        btnTotal.setOnClickListener(this);
        btnBatteries.setOnClickListener(this);
        btnSupport.setOnClickListener(this);
        btnTorrot.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
    }

    /**
     * Maps an option index from 0 to 7 to its Global MO_ constant in menu order (for example, 3
     * gives MO_BATTERIES) and passes it to the host. Any other index would pass an empty string,
     * but onClick sends only 0 to 7.
     */
    private void actionBtnMenu (int opt) {
        String option = "";
        switch (opt) {
            case 0:
                option = Global.MO_SETTINGS;
                break;
            case 1:
                option = Global.MO_RIDE;
                break;
            case 2:
                option = Global.MO_TOTAL;
                break;
            case 3:
                option = Global.MO_BATTERIES;
                break;
            case 4:
                option = Global.MO_SUPPORT;
                break;
            case 5:
                option = Global.MO_TORROT;
                break;
            case 6:
                option = Global.MO_FACEBOOK;
                break;
            case 7:
                option = Global.MO_ABOUT;
                break;
        }
        mCallback.onOptionMenuClickedListener(option);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (onOptionMenuClickedListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Every option except 5 and 6 stops the status timer before the host is told; those two
        // leave it running.
        switch (view.getId()) {
            case R.id.btn_settings:
                stopTimer();
                actionBtnMenu(0);
                break;
            case R.id.btn_ride:
                stopTimer();
                actionBtnMenu(1);
                break;
            case R.id.btn_total:
                stopTimer();
                actionBtnMenu(2);
                break;
            case R.id.btn_batteries:
                stopTimer();
                actionBtnMenu(3);
                break;
            case R.id.btn_support:
                stopTimer();
                actionBtnMenu(4);
                break;
            case R.id.btn_torrotsite:
                actionBtnMenu(5);
                break;
            case R.id.btn_facebook:
                actionBtnMenu(6);
                break;
            case R.id.btn_about:
                stopTimer();
                actionBtnMenu(7);
                break;
        }
    }

    /**
     * Starts the 50 ms polling only when no timer exists, so the call from setUpVars during
     * onCreateView and the call from the onResume that follows produce a single timer. The task
     * runs on the Timer's own thread, so the visibility change is posted to the UI thread. If the
     * fragment has no activity by then, the exception is caught and logged, and the timer keeps
     * ticking.
     */
    private void timerpantalla() {
        try{
            if(timerRefresh==null) {
                timerRefresh = new Timer();
                timerRefresh.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (Global.BLE_CONNECTED)
                                        ll_status_info.setVisibility(View.VISIBLE);
                                    else
                                        ll_status_info.setVisibility(View.INVISIBLE);
                                }
                            });
                        } catch (Exception e) {
                            Log.d("FMMENU - ERROR ", e.getMessage());
                        }
                    }
                }, 50, 50);
            }
        }
        catch (NullPointerException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Public and static, so it can be called without an instance; calling it when no timer runs
     * does nothing.
     */
    public static void stopTimer() {
        if(timerRefresh!=null){
            timerRefresh.cancel();
            timerRefresh=null;
        }
    }

    /**
     * Stopping here ends polling whenever the fragment leaves the screen, and onResume starts it
     * again on return.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        timerpantalla();
    }
}
