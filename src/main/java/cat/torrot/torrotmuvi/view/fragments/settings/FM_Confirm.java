/*
 * Commits pending settings edits and sends them to the device over Bluetooth. Apply copies the
 * pending units and dashboard choices from Global into the committed fields and maps them to byte
 * codes. It writes them through BluetoothService, then after TTIME saves preferences (skipped in
 * demo mode) and reports "CON_Success" to the host activity. Back and Cancel report TAG to the
 * host through the onFragmentBackPressed callback taken in onAttach; Cancel also drops the pending
 * edits. The lockReturn flag blocks both once a send has started.
 */
package cat.torrot.torrotmuvi.view.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.global.SavePrefs;
import cat.torrot.torrotmuvi.services.BluetoothService;
import cat.torrot.torrotmuvi.view.fragments.onFragmentBackPressed;

import timber.log.Timber;

public class FM_Confirm extends Fragment implements View.OnClickListener{

    /**
     * Host activity cast in onAttach; if the activity does not implement the interface, the
     * exception is printed and this stays null.
     */
    private onFragmentBackPressed onBackPressed;

    private TextView title_confirm;
    private TextView txt_question;

    private RelativeLayout btnBack;
    private RelativeLayout btnApply;
    private RelativeLayout btnCancel;

    /**
     * Sent to the host on Back and Cancel so it can tell which screen is returning.
     */
    private static final String TAG = "Confirm";

    /**
     * Delay in milliseconds (5000 = 5 s) between the Bluetooth write and saving and leaving the
     * screen.
     */
    private final int TTIME = 5000;
    /**
     * Set once Apply starts. It makes Back and Cancel no-ops; only an Apply that sends nothing
     * clears it again.
     */
    private boolean lockReturn = false;

    public FM_Confirm() {
        // required empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fm_confirm, container, false);
        // The flag is added to the activity's window and is not cleared here, so it outlives this
        // fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initializeUI(view);
        setUpVars();
        setUpButtons();

        return view;
    }

    private void initializeUI(View view) {
        Global.isMenu = false;
        Global.loadFMParent = "settings";
        title_confirm = view.findViewById(R.id.txt_confirm_title);
        txt_question = view.findViewById(R.id.confirm_txt_question);
        btnBack = view.findViewById(R.id.Confirm_btn_back);
        btnApply = view.findViewById(R.id.Confirm_btn_apply);
        btnCancel = view.findViewById(R.id.Confirm_btn_cancel);
    }

    private void setUpVars() {
        title_confirm.setTypeface(Global.arial_bold);
        txt_question.setTypeface(Global.arial_bold);
    }

    private void setUpButtons() {
        btnBack.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void actionBack() {
        if(!lockReturn)
            onBackPressed.onFragmentBackPressed(TAG);
    }

    private void actionApply() {
        // Set on every Apply that reaches here, even when there are no pending edits.
        Global.Apply_Confirm = true;
        // Without pending edits nothing is sent and lockReturn stays false, so the screen stays
        // open and usable.
        if(Global.canvisSettings) {
            Global.canvisSettings = false;
            Global.SE_UNITS = Global.tempSE_UNITS;
            // The match ignores case, so "km" or "KM" gives 0x01; any other value, for example
            // "Miles", gives 0x02.
            if(Global.SE_UNITS.equalsIgnoreCase("Km")) {
                Global.BLE_SE_UNITS = 0x01;
            } else {
                Global.BLE_SE_UNITS = 0x02;
            }
            // A pending sync keeps the current BLE_SE_TIME and consumes the flag; otherwise the
            // time field is sent as 0.
            if(Global.BLE_SE_Sync) {
                Global.BLE_SE_Sync = false;
            } else {
                Global.BLE_SE_TIME = 0;
            }

            Global.SE_DASH = Global.tempSE_DASH;
            // A name matching none of the three leaves BLE_SE_DASH at whatever it held before.
            if(Global.SE_DASH.equalsIgnoreCase("Dashboard1"))
                Global.BLE_SE_DASH = 0x01;
            else if(Global.SE_DASH.equalsIgnoreCase("Dashboard2"))
                Global.BLE_SE_DASH = 0x02;
            else if(Global.SE_DASH.equalsIgnoreCase("Dashboard3"))
                Global.BLE_SE_DASH = 0x03;

            Toast.makeText(getContext(), getResources().getString(R.string.sendreq), Toast.LENGTH_LONG).show();

            // Locked before the connection check so Back and Cancel are blocked for the whole
            // send-and-wait period.
            lockReturn = true;
            if(Global.BLE_CONNECTED) {
                // Sends units, time, a fixed 0 and the dashboard code in that order.
                BluetoothService.writeValueToUUIDSTNGS(Global.BLE_SE_UNITS, Global.BLE_SE_TIME, 0, Global.BLE_SE_DASH);
                Global.BLE_SE_Sync = false;
                // Kept for the delayed save: getContext() is null once the screen is left.
                final Context context = getContext();
                // wait for the device before saving and leaving the screen
                new Thread() {
                    @Override
                    public void run() {
                        // The worker thread needs its own Looper so the Handler can bind to it.
                        // The delayed runnable therefore runs on this thread, and only the
                        // activity's callback is posted to the UI thread.
                        Looper.prepare();
                        // Bound to the worker thread's Looper prepared just above.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!Global.isDemo) {
                                    Timber.d("SAVE-PREFS -> UNITS - save " + Global.SE_UNITS);
                                    Timber.d("SAVE-PREFS -> DASH - save " + Global.SE_DASH);
                                    SavePrefs.saveData(context);
                                }
                                Global.canvisSettings = false;
                                Timber.d("CONFIRM -> SUCCESSFULLY SENT!");

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reports "CON_Success" instead of TAG, so the host can
                                        // tell a completed send from a plain Back.
                                        onBackPressed.onFragmentBackPressed("CON_Success");
                                    }
                                });

                                // Quitting the Looper makes Looper.loop return, so the worker
                                // thread ends after this one run.
                                handler.removeCallbacks(this);
                                Looper.myLooper().quit();
                            }
                        }, TTIME);

                        // Blocks here until the delayed runnable quits the Looper.
                        Looper.loop();
                    }
                }.start();
            } else {
                // onClick checks the connection before calling Apply, so this branch only runs if
                // the link dropped between the two checks. Nothing was sent, so Back and Cancel
                // work again.
                lockReturn = false;
                btnCancel.setEnabled(true);
                Toast.makeText(getContext(), getString(R.string.ble_disconnected), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Cancel discards the pending edits by clearing canvisSettings before going back; while locked
     * it changes nothing.
     */
    private void actionCancel() {
        if(!lockReturn) {
            Global.canvisSettings = false;
            actionBack();
        }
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
            case R.id.Confirm_btn_back:
                actionBack();
                break;
            case R.id.Confirm_btn_apply:
                // A disconnected Apply only shows a toast and leaves the pending edits and
                // lockReturn untouched.
                if(Global.BLE_CONNECTED)
                    actionApply();
                else
                    Toast.makeText(getContext(), getString(R.string.ble_disconnected), Toast.LENGTH_LONG).show();
                break;
            case R.id.Confirm_btn_cancel:
                actionCancel();
                break;
        }
    }
}
