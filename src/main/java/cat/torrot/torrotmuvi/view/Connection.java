/*
 * Drives a timed connection status screen. The "bf" extra picks which of six panels is visible.
 * After a two-second delay, `action` moves to the next step based on shared Global flags:
 * connecting becomes connected or connection error, a connection error retries connecting a
 * limited number of times, and success, restart and connected all return to `Main`. Each step
 * re-shows a panel through `showBF` and re-schedules `action`, so `bfshow` holds the current state
 * between delayed callbacks. The system back key is disabled while this runs.
 */
package cat.torrot.torrotmuvi.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;

public class Connection extends Activity {

    /**
     * The current state key, shared by `showBF` and the delayed `action` callback. Its empty
     * default matches no case, so without extras no panel changes and nothing is scheduled.
     */
    private String bfshow = "";
    /**
     * Allows one automatic retry. At the first error `CONN_tries` goes from 0 to 1 and connecting
     * is retried; at a second error 1 < 1 is false, so nothing further happens.
     */
    public static final int NUM_TRIES = 1;
    /**
     * Every step waits this long. For connecting that ends connected: `actionConnecting` runs at 2
     * s, `action` runs again at 4 s, and `Main` starts at 6 s.
     */
    private int actionTime = 2000; //delay en milisegons

    private RelativeLayout rl_connecting;
    private RelativeLayout rl_connected;
    private RelativeLayout rl_connectionError;
    private RelativeLayout rl_Error;
    private RelativeLayout rl_Success;
    private RelativeLayout rl_Restart;

    private TextView txtconn_connecting;
    private TextView txtconn_connected;
    private TextView txtconn_connectionError;
    private TextView txtconn_Error;
    private TextView txtconn_Success;
    private TextView txtconn_Restart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //screen on

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bfshow = extras.getString("bf");
        }

        // Views must be bound before `setUpVars` calls `showBF`, and the first panel is shown
        // before `action` schedules any transition.
        initializeUI();
        setUpVars();
        action();

    }

    private void initializeUI() {

        rl_connecting = findViewById(R.id.RLconn_Connecting);
        rl_connected= findViewById(R.id.RLconn_Connected);
        rl_connectionError= findViewById(R.id.RLconn_ConnectionError);
        rl_Error= findViewById(R.id.RLconn_Error);
        rl_Success= findViewById(R.id.RLconn_success);
        rl_Restart= findViewById(R.id.RLconn_restart);

        txtconn_connecting = findViewById(R.id.conn_txt_connecting);
        txtconn_connected = findViewById(R.id.conn_txt_connected);
        txtconn_connectionError = findViewById(R.id.conn_txt_connectionError);
        txtconn_Error = findViewById(R.id.conn_txt_connError);
        txtconn_Success = findViewById(R.id.conn_txt_success);
        txtconn_Restart = findViewById(R.id.conn_txt_connrestart);

    }

    private void setUpVars() {

        txtconn_connecting.setTypeface(Global.arial_bold);
        txtconn_connected.setTypeface(Global.arial_bold);
        txtconn_connectionError.setTypeface(Global.arial_bold);
        txtconn_Error.setTypeface(Global.arial_bold);
        txtconn_Success.setTypeface(Global.arial_bold);
        txtconn_Restart.setTypeface(Global.arial_bold);

        showBF (bfshow) ;

    }

    /**
     * Exactly one panel is made visible and the other five are set to `INVISIBLE`, which keeps
     * their layout space. An unknown key leaves visibility as it was.
     */
    private void showBF (String bf) {
        switch (bf) {
            case Global.BF_CONNECTING:
                rl_connecting.setVisibility(RelativeLayout.VISIBLE);
                rl_connected.setVisibility(RelativeLayout.INVISIBLE);
                rl_connectionError.setVisibility(RelativeLayout.INVISIBLE);
                rl_Error.setVisibility(RelativeLayout.INVISIBLE);
                rl_Success.setVisibility(RelativeLayout.INVISIBLE);
                rl_Restart.setVisibility(RelativeLayout.INVISIBLE);
                break;
            case Global.BF_CONNECTED:
                rl_connecting.setVisibility(RelativeLayout.INVISIBLE);
                rl_connected.setVisibility(RelativeLayout.VISIBLE);
                rl_connectionError.setVisibility(RelativeLayout.INVISIBLE);
                rl_Error.setVisibility(RelativeLayout.INVISIBLE);
                rl_Success.setVisibility(RelativeLayout.INVISIBLE);
                rl_Restart.setVisibility(RelativeLayout.INVISIBLE);
                break;
            case Global.BF_CONNECTIONERROR:
                rl_connecting.setVisibility(RelativeLayout.INVISIBLE);
                rl_connected.setVisibility(RelativeLayout.INVISIBLE);
                rl_connectionError.setVisibility(RelativeLayout.VISIBLE);
                rl_Error.setVisibility(RelativeLayout.INVISIBLE);
                rl_Success.setVisibility(RelativeLayout.INVISIBLE);
                rl_Restart.setVisibility(RelativeLayout.INVISIBLE);
                break;
            case Global.BF_ERROR:
                rl_connecting.setVisibility(RelativeLayout.INVISIBLE);
                rl_connected.setVisibility(RelativeLayout.INVISIBLE);
                rl_connectionError.setVisibility(RelativeLayout.INVISIBLE);
                rl_Error.setVisibility(RelativeLayout.VISIBLE);
                rl_Success.setVisibility(RelativeLayout.INVISIBLE);
                rl_Restart.setVisibility(RelativeLayout.INVISIBLE);
                break;
            case Global.BF_SUCCESS:
                rl_connecting.setVisibility(RelativeLayout.INVISIBLE);
                rl_connected.setVisibility(RelativeLayout.INVISIBLE);
                rl_connectionError.setVisibility(RelativeLayout.INVISIBLE);
                rl_Error.setVisibility(RelativeLayout.INVISIBLE);
                rl_Success.setVisibility(RelativeLayout.VISIBLE);
                rl_Restart.setVisibility(RelativeLayout.INVISIBLE);
                break;
            case Global.BF_RESTART:
                rl_connecting.setVisibility(RelativeLayout.INVISIBLE);
                rl_connected.setVisibility(RelativeLayout.INVISIBLE);
                rl_connectionError.setVisibility(RelativeLayout.INVISIBLE);
                rl_Error.setVisibility(RelativeLayout.INVISIBLE);
                rl_Success.setVisibility(RelativeLayout.INVISIBLE);
                rl_Restart.setVisibility(RelativeLayout.VISIBLE);
                break;
            default: break;
        }
    }

    private void action() {

        // The handler is created in `onCreate` on the main thread, so the runnable runs on the UI
        // thread and may touch views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                switch (bfshow) {
                    case Global.BF_CONNECTING:  
                        // If the BLE service has not started, nothing is scheduled and the screen
                        // stays on the connecting panel.
                        if (Global.BLEServiceStarted) {
                            actionConnecting();
                        }
                        break;
                    case Global.BF_CONNECTED:   actionConnected();
                        break;
                    case Global.BF_CONNECTIONERROR: actionConnectionError();
                        break;
                    case Global.BF_ERROR: actionError();
                        break;
                    case Global.BF_SUCCESS: actionSuccess();
                        break;
                    case Global.BF_RESTART: actionRestart();
                        break;
                    default: break;
                }

            }
        }, actionTime);
    }

    private void actionConnecting () {

        // The connection flag is read once, after the delay, rather than watched.
        if (Global.BLE_CONNECTED) {
             bfshow = Global.BF_CONNECTED;
             showBF(bfshow);

             // `bfshow` is now `CONNECTED`, so this `action` call waits another `actionTime` and
             // then runs `actionConnected`.
             new Handler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                         action();
                       }
                 }, actionTime);
        }else {
            // A failed connect goes straight to the error panel and then to `Main`, and does not
            // go through `actionConnectionError`, so no retry is counted on this path.
            bfshow = Global.BF_CONNECTIONERROR;
            showBF(bfshow);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intentError = new Intent(Connection.this, Main.class);
                    // Passes "Scan" under the "fm" key to `Main`.
                    intentError.putExtra("fm", "Scan");
                    intentError.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentError);

                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            }, actionTime);
        }
    }

    private void actionConnected () {

        // Resetting the counter gives the next connection error a fresh retry.
        Global.CONN_tries = 0;

        Intent intentMain = new Intent(Connection.this, Main.class);
        intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentMain);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();

    }

    private void actionConnectionError () {

            // Once the retries are used up, the error panel stays with nothing scheduled and back
            // disabled.
            if (Global.CONN_tries < NUM_TRIES){
                Global.CONN_tries++ ;

                // Switching back to connecting makes the next `action` run `actionConnecting`,
                // which re-checks `Global.BLEServiceStarted` and `Global.BLE_CONNECTED`.
                bfshow = Global.BF_CONNECTING;
                showBF(bfshow);

                new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    action();
                }
                   }, actionTime);
            }
    }

    private void actionError () {
        // `Apply_Confirm` is tested first, so when both flags are set only it is cleared and
        // "settings" is sent. When neither is set, the screen stays on the error panel.
        if (Global.Apply_Confirm) {
            Global.Apply_Confirm = false;

            Intent intentError = new Intent(Connection.this, Main.class);
            intentError.putExtra("fm", "settings");
            intentError.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentError);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();

        } else if (Global.Apply_Reset) {
            Global.Apply_Reset = false;

            Intent intentError = new Intent(Connection.this, Main.class);
            // Returns to `Main` with "ride" under the "fm" key after a failed reset.
            intentError.putExtra("fm", "ride");
            intentError.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentError);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    private void actionSuccess () {

        // Both flags are cleared so a later error screen does not act on this finished request.
        Global.Apply_Confirm = false;
        Global.Apply_Reset = false;

        // Success stays visible for one more delay, so `Main` opens about 4 s after this screen
        // was created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               actionConnected();
            }
        }, actionTime);

    }

    private void actionRestart () {
        // Restart goes to `Main` right after the first 2 s delay, with no extra wait.
        actionConnected();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The empty body makes the system back key do nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }



}
