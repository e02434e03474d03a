/*
 * Shows the login screen and runs its three buttons: log in, demo and sign up. A login click goes
 * from onClick to actionBtnLogin, which checks the two fields and then starts asyncLogin. That
 * task's background step calls loginStatus, which encrypts the password with AESCrypt and posts it
 * with the mail to Global.URL_ACCES through HttpPostAux. tractarJSON then parses the reply with
 * Gson into the static dades. On success, onPostExecute stores the user state and opens Main; the
 * demo button opens Main in demo mode, and sign up opens Signup.
 */
package cat.torrot.torrotmuvi.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.AESCrypt;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.global.HttpPostAux;
import cat.torrot.torrotmuvi.global.RegExpr;
import cat.torrot.torrotmuvi.global.SavePrefs;
import cat.torrot.torrotmuvi.model.requestJSON;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import timber.log.Timber;

/**
 * Clase Login referida al aspecto y gestion de la pantalla de Login
 */

public class Login extends Activity implements View.OnClickListener{

    /**
     * Last parsed server reply, written by tractarJSON and read by loginStatus; being static it
     * outlives this activity instance, and it is null after a reply that is not JSON.
     */
    public static requestJSON dades;
	
	private EditText ed_mail;
	private EditText ed_pass;
    private TextView txt_btn_login;
    private TextView txt_btn_demo;
    private TextView txt_btn_signup;
    private RelativeLayout btnLogin;
    private RelativeLayout btnDemo;
    private RelativeLayout btnSignup;

    /**
     * Created in setUpVars and then used from the worker thread inside loginStatus.
     */
    private HttpPostAux post;

    private ProgressDialog pDialog;
    /**
     * Error code from the last reply whose not field was 0; other outcomes leave it unchanged.
     */
    public static int codeError;

    /**
     * Captured on the UI thread in actionBtnLogin before the task starts, then read by loginStatus
     * on the worker thread and by onPostExecute.
     */
    private String mail;
    private String pass;

    /**
     * Empty by default so setUpVars can test its length when the intent carries no extras.
     */
    private String email_signup = "";

    private String ERROR_NOT_VALID_MAIL;
    private String ERROR_NOT_VALID_PASSWORD;
    private String ERROR_ASYNC_LOGIN;
    private String ERROR_MISSING_DATA;
	
	/**
	 * Funcion onCreate de la clase Login
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "email" key yields the empty default rather than null.
            email_signup = extras.getString("email", "");
        }

		// Order matters: setUpVars and setUpButtons use the views that initializeUI looks up, and
		// setUpVars reads the email_signup value set just above.
		initializeUI();
		setUpVars();
        setUpButtons();
	}
	
	/**
	 * Funcion que cargara los recursos del layout en este elemento.
	 */

	private void initializeUI() {
		ed_mail = findViewById(R.id.ed_login_mail);
		ed_pass = findViewById(R.id.ed_login_pass);
        btnLogin = findViewById(R.id.RLLogin_btn_login);
        btnDemo = findViewById(R.id.RLLogin_btn_demo);
        btnSignup = findViewById(R.id.RLLogin_btn_signup);
        txt_btn_login = findViewById(R.id.txt_btn_login);
        txt_btn_demo = findViewById(R.id.txt_btn_demo);
        txt_btn_signup = findViewById(R.id.txt_btn_signuptorrot);
	}
	
	/**
	 * Funcion que establecera las variables para este Login.
	 */

    private void setUpVars() {
        ed_mail.setTypeface(Global.arial_regular);
        ed_pass.setTypeface(Global.arial_regular);
        txt_btn_login.setTypeface(Global.arial_regular);
        txt_btn_demo.setTypeface(Global.arial_regular);
        txt_btn_signup.setTypeface(Global.arial_regular);

        ERROR_MISSING_DATA = getString(R.string.err_missing_data);
        ERROR_NOT_VALID_MAIL = getString(R.string.err_not_valid_mail);
        ERROR_NOT_VALID_PASSWORD = getString(R.string.err_not_valid_password);
        ERROR_ASYNC_LOGIN = getString(R.string.err_asyncLogin);

        post = new HttpPostAux();

        // With a prefilled mail the cursor goes straight to the password field.
        if (email_signup.length() > 0) {
            ed_mail.setText(email_signup);
            ed_pass.requestFocus();
        } else {
            ed_mail.requestFocus();
        }
    }
    
    /**
	 * Funcion que establecera los botones para este Login.
	 */

    private void setUpButtons(){

        btnLogin.setOnClickListener(this);
        btnDemo.setOnClickListener(this);
        btnSignup.setOnClickListener(this);
    }
    
    /**
	 * Funcion que definira la accion que se realizara ante el click e cada botón.
	 */

    private void actionBtnLogin() {
        // Checks run in order: both fields non-empty, then the mail pattern, then the password
        // pattern; only the first failure is reported, and no request is sent unless all three
        // pass.
        if ((ed_mail.getText().length()>0)&&(ed_pass.getText().length()>0)) {

            mail = ed_mail.getText().toString();
            pass = ed_pass.getText().toString();

            if (RegExpr.check(RegExpr.CHECK_MAIL, mail)) {

                if (RegExpr.check(RegExpr.CHECK_PASS, pass)) {

                    // The progress dialog shown in onPreExecute cannot be cancelled, so it stays
                    // over the screen until the request finishes.
                    new asyncLogin().execute();

                } else {
                    Global.notifyError(ERROR_NOT_VALID_PASSWORD,getBaseContext());
                }
            } else {
                Global.notifyError(ERROR_NOT_VALID_MAIL,getBaseContext());
            }

        } else {
            Global.notifyError(ERROR_MISSING_DATA,getBaseContext());
        }
    }

    private void actionBtnSignup() {
        Timber.d("CLICKED -> SIGN UP!");
        final Intent intent = new Intent(this, Signup.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.in_to_left, R.anim.out_to_left);
        finish();
    }

    private void actionBtnDemo() {
        Timber.d("CLICKED -> DEMO!");
        // Set before Main starts; a successful login sets it back to false in onPostExecute.
        Global.isDemo = true;
        final Intent intent = new Intent(this, Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the three buttons match no case and do nothing.
        switch(v.getId()) {
            case R.id.RLLogin_btn_login: actionBtnLogin();break;
            case R.id.RLLogin_btn_signup: actionBtnSignup();break;
            case R.id.RLLogin_btn_demo: actionBtnDemo();break;
        }
    }

    /**
     * Runs on the asyncLogin worker thread, so it may block on the network. Returns true only when
     * the reply parses and its not field equals 1; an empty reply, a failed parse or any other not
     * value gives false.
     */
    public boolean loginStatus(){

        String encryptedPassword = "";

        try {

            // The closing quote of the passwd value is appended here, so the request string built
            // below does not add it; if encryption throws, the password stays empty.
            encryptedPassword = new AESCrypt(Global.AESCryptPassword).encrypt(pass).trim();
            encryptedPassword+= "\"";

        } catch(Exception e) {
            e.printStackTrace();
        }

        String datosJSON = "json={\"email\":\"" + mail + "\",\"passwd\":\"" + encryptedPassword + "}";

        final String result = post.getserverdata(datosJSON, Global.URL_ACCES);

        Timber.d("SignUp result -> " + result);

        // An empty reply skips parsing and ends in false.
        if (result.length() > 0){

            tractarJSON(result);

            if (dades != null){

                if (dades.getNot() == 1){
                    return true;
                } else if (dades.getNot() == 0){

                    codeError  = dades.getError();

                    Timber.d("SignUp ERROR -> " + codeError);

                    return false;
                }
            }
        }

        return false;
    }

    private static void tractarJSON(String json){

        try {
            // The anonymous TypeToken subclass carries the requestJSON type for Gson to build.
            dades = new Gson().fromJson(json,new TypeToken<requestJSON>(){}.getType());
        } catch (JsonSyntaxException e) {
            // A body that is not JSON (an error page, say) is a refusal.
            dades = null;
        }

    }

    /**
     * Oculta el teclado al tocar fuera del EditText que tiene el foco.
     */

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();

        // Only ACTION_UP or ACTION_MOVE with an EditText in focus qualify; edit views whose class
        // lies in the android.webkit package are excluded by name prefix.
        if (v != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE)
                && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {

            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);

            // Converts the raw screen point into the parent coordinates used by getLeft and
            // getTop. Example: view at screen x 100 with getLeft 20, touch at raw x 50: x = 50 +
            // 20 - 100 = -30, which is below 20, so the touch is outside and the keyboard hides.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {

                Global.hideSoftKeyboard(this);

            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(event);
    }
    
    
    /**
     * Clase asyncLogin referida a comprobar el login de un usuario
     * */
    
    class asyncLogin extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {

            // pDialog lives on the outer activity so onPostExecute can dismiss this same dialog.
            pDialog = new ProgressDialog(Login.this,R.style.DialogStyle);
            pDialog.setMessage(getString(R.string.checking));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {

            // The args are unused; inputs come from the mail and pass fields.
            return loginStatus();

        }

        @Override
        protected void onPostExecute(Boolean result) {

                // Dismissed before either branch, so the dialog closes on both success and
                // failure.
                pDialog.dismiss();

                if (result) {
                    Global.isDemo = false;
                    Global.user_mail = mail;
                    // The Global fields are set first, so saveStatus runs after isDemo and
                    // user_mail hold the logged-in values.
                    SavePrefs.saveStatus(getBaseContext());
                    Intent intent = new Intent(Login.this, Main.class);
                    // Main gets the "fm" extra set to "Scan" here; the demo path passes no extra.
                    intent.putExtra("fm", "Scan");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                } else {
                    Global.notifyError(ERROR_ASYNC_LOGIN,getBaseContext());
                }

        }
    }
    
    /**
	 * Funcion que no hace nada
	 */

	@Override
	public void onBackPressed() {
		// super is not called, so the back key does not close the login screen.
		return;
	}
}
