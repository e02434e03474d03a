/*
 * Shows the about screen. It binds the text views, applies the shared Global typefaces, fills in
 * the current year and the app version, and sends the user back to `Main` from either the
 * on-screen back button or the system back key.
 */
package cat.torrot.torrotmuvi.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;

public class About extends Activity implements OnClickListener {

    private TextView txt_desc;
    private TextView txt_version;
    private TextView txt_numv;
    private TextView txt_ai_torrot;
    private TextView txt_ai_torrot2;
    private TextView txt_ai_muvi;
    private TextView txt_ai_torrotname;
    private TextView txt_ai_year;
    private TextView txt_ai_r1;
    private TextView txt_ai_r2;
    private TextView txt_ai_r3;
    private TextView txt_ai_r4;
    private TextView txt_ai_r5;
    private TextView txt_ai_r6;
    private TextView title_about;
    private RelativeLayout btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //screen on
        // The order is required: `setUpVars` and `setUpButtons` dereference the fields that
        // `initializeUI` fills, and would throw if they ran first.
        initializeUI();
        setUpVars();
        setUpButtons();
    }

    private void initializeUI() {

        title_about = findViewById(R.id.txt_about_title);
        txt_desc = findViewById(R.id.txt_about_desc);
        txt_version = findViewById(R.id.txt_about_version);
        txt_numv = findViewById(R.id.txt_about_numv);
        txt_ai_torrot = findViewById(R.id.txt_ai_torrot);
        txt_ai_torrot2 = findViewById(R.id.txt_ai_torrot2);
        txt_ai_muvi = findViewById(R.id.txt_ai_muvi);
        txt_ai_torrotname = findViewById(R.id.txt_ai_torrotname);
        txt_ai_year = findViewById(R.id.txt_ai_year);
        txt_ai_r1 = findViewById(R.id.txt_ai_r1);
        txt_ai_r2 = findViewById(R.id.txt_ai_r2);
        txt_ai_r3 = findViewById(R.id.txt_ai_r3);
        txt_ai_r4 = findViewById(R.id.txt_ai_r4);
        txt_ai_r5 = findViewById(R.id.txt_ai_r5);
        txt_ai_r6 = findViewById(R.id.txt_ai_r6);
        btnBack = findViewById(R.id.About_btn_back);
    }

    private void setUpVars() {

        // The title gets the bold face and every other label the regular one, both taken from
        // shared Global fonts that must already be loaded.
        title_about.setTypeface(Global.arial_bold);
        txt_desc.setTypeface(Global.arial_regular);
        txt_version.setTypeface(Global.arial_regular);
        txt_numv.setTypeface(Global.arial_regular);
        txt_ai_torrot.setTypeface(Global.arial_regular);
        txt_ai_torrot2.setTypeface(Global.arial_regular);
        txt_ai_muvi.setTypeface(Global.arial_regular);
        txt_ai_torrotname.setTypeface(Global.arial_regular);
        txt_ai_year.setTypeface(Global.arial_regular);

        txt_ai_year.setText(Global.getYear() + " © ");

        txt_ai_r1.setTypeface(Global.arial_regular);
        txt_ai_r2.setTypeface(Global.arial_regular);
        txt_ai_r3.setTypeface(Global.arial_regular);
        txt_ai_r4.setTypeface(Global.arial_regular);
        txt_ai_r5.setTypeface(Global.arial_regular);
        txt_ai_r6.setTypeface(Global.arial_regular);

        // The version number label shows `Global.appversion` as it is, so this screen always
        // reflects that shared value.
        txt_numv.setText(Global.appversion);

    }

    private void setUpButtons() {
        // The activity itself is the listener, and `onClick` routes by view id.
        btnBack.setOnClickListener(this);
    }

    private void actionBack(){
        // `CLEAR_TOP` brings an existing `Main` to the front and removes the activities above it,
        // instead of stacking a new copy.
        Intent intentAbout = new Intent(About.this, Main.class);
        intentAbout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentAbout);

        // Must follow `startActivity` to replace the default transition with the fade pair.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing removes this screen from the stack, so pressing back from `Main` does not
        // return here.
        finish();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so the system key takes the same route as the
        // on-screen button.
        actionBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.About_btn_back :
                actionBack() ;
                break;

            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

}
