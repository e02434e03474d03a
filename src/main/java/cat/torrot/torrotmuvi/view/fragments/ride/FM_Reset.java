/*
 * Confirmation screen for a reset. Apply sends a settings write over Bluetooth and sets
 * Global.BLE_SE_RESTRIP to 0. TTIME ms later, on a worker thread, it stores Global.SE_RESTRIP as
 * "0" and reports "CON_Success" to the host activity through onFragmentBackPressed. Back and
 * Cancel report the "Reset" tag through the same callback, which onAttach takes from the activity.
 * From the moment a write is sent, lockReturn makes Back and Cancel ignore taps, so the screen
 * stays up until the delayed report arrives.
 */
package cat.torrot.torrotmuvi.view.fragments.ride;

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

public class FM_Reset extends Fragment implements View.OnClickListener {

    /**
     * Sent as the trigger when Back or Cancel leave, so the activity can tell a plain return apart
     * from "CON_Success".
     */
    private static final String TAG = "Reset";

    private TextView title_reset;
    private TextView txt_question;
    private RelativeLayout btnBack;
    private RelativeLayout btnApply;
    private RelativeLayout btnCancel;

    /**
     * Set in onAttach from the host activity; used both for the plain return and for the success
     * report.
     */
    private onFragmentBackPressed onBackPressed;
    /**
     * Delay in milliseconds between sending the reset and saving it: 5000 ms, so five seconds.
     */
    private final int TTIME = 5000;
    /**
     * Once true, Back and Cancel do nothing. Only a reset that is not sent sets it back to false.
     */
    private boolean lockReturn = false;

    public FM_Reset() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fm_reset, container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initializeUI(view);
        setUpVars();
        setUpButtons();

        return view;
    }

    //Initialize xml elements
    private void initializeUI(View view) {
        Global.isMenu = false;
        Global.loadFMParent = "ride";

        title_reset = view.findViewById(R.id.txt_reset_title);
        txt_question = view.findViewById(R.id.reset_txt_question);

        btnBack = view.findViewById(R.id.Reset_btn_back);
        btnApply = view.findViewById(R.id.Reset_btn_apply);
        btnCancel = view.findViewById(R.id.Reset_btn_cancel);
    }

    private void setUpVars() {
        title_reset.setTypeface(Global.arial_bold);
        txt_question.setTypeface(Global.arial_bold);
    }

    private void setUpButtons() {
        btnBack.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    //Methods ----------------------------------------------------------------------

    //Back button actions
    private void actionBack() {
        if(!lockReturn) {onBackPressed.onFragmentBackPressed(TAG);}
    }

    //Key menu button actions (apply)
    private void actionApply() {
        // Set in shared state before the connection check, so it is raised whether or not the
        // write below happens.
        Global.Apply_Reset = true;

        Toast.makeText(getContext(), getResources().getString(R.string.sendreq) , Toast.LENGTH_LONG).show();
        // Locked before the write, so a tap on Back or Cancel during the wait is ignored.
        lockReturn = true;

        if(Global.BLE_CONNECTED) {
            //ble apply method
            BluetoothService.writeValueToUUIDSTNGS(0, 0L, 1, 0);

            // The Bluetooth-side value is zeroed at once; the stored SE_RESTRIP waits for the
            // delayed save.
            Global.BLE_SE_RESTRIP = 0;

            // Kept for the delayed save: getContext() is null once the screen is left.
            final Context context = getContext();
            //Wait TTIME ms, then store the reset and report success
            new Thread(){
                @Override
                public void run() {
                    // Must come before new Handler() below, which binds to the calling thread's
                    // Looper and throws if that thread has none.
                    Looper.prepare(); //For Preparing Message Pool for the child Thread

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // In demo mode nothing is persisted, but the success report still goes
                            // out.
                            if(!Global.isDemo){
                                Global.SE_RESTRIP = "0";
                                SavePrefs.saveData(context);
                            }
                            Timber.d("CONFIRM -> SUCCESSFULLY SENT!");
                            // This runs on the worker thread; the activity's callback runs on the
                            // main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    onBackPressed.onFragmentBackPressed("CON_Success");
                                }
                            });

                            // Quitting the Looper makes Looper.loop() below return, so the worker
                            // thread ends after this single delayed task.
                            handler.removeCallbacks(this);
                            Looper.myLooper().quit();
                        }
                    }, TTIME);

                    // Blocks this worker thread, dispatching the delayed task, until quit() above
                    // is called.
                    Looper.loop(); //Loop in the message queue
                }
            }.start();
        } else {
            // Nothing was sent, so the lock set above is undone and Cancel is made usable again.
            lockReturn = false;
            btnCancel.setEnabled(true);
            Toast.makeText(getContext(), getString(R.string.ble_disconnected), Toast.LENGTH_LONG).show();
        }
    }

    //Cancel button actions
    private void actionCancel() {
        if(!lockReturn) {actionBack();}
    }

    //Fragment communication interface -----------------------------------

    //This is called when an activity is attached to the fragment
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the activity does not implement onFragmentBackPressed, the cast throws, the error
            // is only printed, and the field keeps its previous value.
            onBackPressed = (onFragmentBackPressed) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    //OnClick Listener
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.Reset_btn_back:
                actionBack();
                break;
            case R.id.Reset_btn_apply:
                // The connection is checked here as well as inside actionApply; when disconnected,
                // nothing is locked and only the warning shows.
                if(Global.BLE_CONNECTED) {
                    actionApply();
                } else {
                    Toast.makeText(getContext(), getString(R.string.ble_disconnected), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.Reset_btn_cancel:
                actionCancel();
            default:
                break;
        }
    }
}
