/*
 * Confirmation popup that either shuts the app down or dismisses itself. Confirming stops the menu
 * timer and the Bluetooth services, finishes the activity, sends the task to the background and
 * kills the app's own process. Cancelling, or pressing back, only closes the popup. The window
 * stays on screen while the popup is shown and lets touches outside it through.
 */
package cat.torrot.torrotmuvi.view.popups;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.services.BluetoothScanService;
import cat.torrot.torrotmuvi.services.BluetoothService;
import cat.torrot.torrotmuvi.view.fragments.FM_Menu;

public class PU_Close extends Activity implements View.OnClickListener{

    private TextView txt_msg_close, txt_question_close;
    private RelativeLayout btnApply, btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pu_close);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // NOT_TOUCH_MODAL passes touches outside the window to whatever lies behind it, and
        // WATCH_OUTSIDE_TOUCH still reports those touches to this window as outside events.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        initializeUI();
        setUpVars();
        setUpButtons();
    }

    private void initializeUI(){
        txt_msg_close = findViewById(R.id.tv_msg_close);
        txt_question_close = findViewById(R.id.close_txt_question);

        btnApply = findViewById(R.id.Close_btn_apply);
        btnCancel = findViewById(R.id.Close_btn_cancel);
    }

    private void setUpVars(){
        txt_msg_close.setTypeface(Global.arial_regular);
        txt_question_close.setTypeface(Global.arial_bold);
    }

    private void setUpButtons(){
        btnApply.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Close_btn_apply:
                actionBtnApply();
                break;
            case R.id.Close_btn_cancel:
                actionBtnCancel();
                break;
            default:
                break;
        }
    }

     /**
      * The timer and services are stopped before the process is killed, and the scan service only
      * when Global.ScanServiceStarted says it was started.
      */
     private void actionBtnApply() {
         FM_Menu.stopTimer();
         if (Global.ScanServiceStarted) {
             BluetoothScanService.stopBTService();
         }
         BluetoothService.stopService();
         finish();
         moveTaskToBack(true);
         ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
         // Ends the current process at once, so nothing after this point in the app's process can
         // be relied on to run.
         android.os.Process.killProcess(android.os.Process.myPid());
         activityManager.killBackgroundProcesses("cat.torrot.torrotmuvi");
    }

    private void actionBtnCancel(){
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        actionBtnCancel();
    }
}
