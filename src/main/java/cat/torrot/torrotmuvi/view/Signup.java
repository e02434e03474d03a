/*
 * Collects the sign-up form, validates it and registers a new user with the server, then returns
 * to Login. onCreate binds the views, applies the language panel, fonts, error texts and a
 * date-slash watcher, and wires clicks, in that order. The button handler validates the fields in
 * a fixed order and copies the trimmed values into fields. An AsyncTask then reads those fields on
 * a worker thread, posts them as a JSON string and parses the reply into the static dades. Success
 * opens Login with the email. Any failure shows the user-exists error.
 */
package cat.torrot.torrotmuvi.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.AESCrypt;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.global.HttpPostAux;
import cat.torrot.torrotmuvi.global.RegExpr;
import cat.torrot.torrotmuvi.model.requestJSON;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import timber.log.Timber;

public class Signup extends Activity implements View.OnClickListener {
    // Errors
    private String ERROR_MISSING_DATA;
    /**
     * Filled from string resources in setUpVars, so they match the device language. They are null
     * until onCreate has run.
     */
    private String ERROR_INPUT_NAME, ERROR_INPUT_LASTNAME;
    private String ERROR_NOT_VALID_BIRTHDATE;
    private String ERROR_NOT_VALID_MAIL, ERROR_EMAIL_DONT_MATCH;
    private String ERROR_NOT_VALID_PASSWORD;
    private String ERROR_USER_EXISTS;

    private EditText ed_firstname, ed_lastname, ed_email, ed_remail, ed_pass, ed_birth;
    private TextView txt_funct;
    private TextView txt_eula1, txt_eula2, txt_eula3, txt_eula4, txt_eula5;
    private TextView txt_terms, txt_datapolicy, txt_cookies;

    private LinearLayout eula_en, eula_es;
    private TextView txt_eula1_es, txt_eula1_1_es, txt_eula2_es, txt_eula3_es, txt_eula4_es, txt_eula5_es;
    private TextView txt_terms_es, txt_datapolicy_es, txt_cookie_es;
    private RelativeLayout btnSignup;
    private TextView txt_btn_signup;

    /**
     * Trimmed copies of the inputs, written by actionBtnSignup just before the task starts and
     * read later by statusSignup on the worker thread.
     */
    private String name, lastname, birth, email, remail, pass;
    private HttpPostAux post;
    private ProgressDialog pDialog;

    /**
     * Static and shared: tractarJSON overwrites dades on each reply, and it is null when the reply
     * was not valid JSON.
     */
    public static requestJSON dades;
    /**
     * Holds the server's error code from the last reply whose not flag was 0. Other failures leave
     * it unchanged.
     */
    public static int codeError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initializeUI must run before setUpVars and setUpButtons, because both of them use the
        // views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initializeUI();
        setUpVars();
        setUpButtons();
    }

    private void initializeUI() {
        ed_firstname = findViewById(R.id.ed_signup_firstname);
        ed_lastname = findViewById(R.id.ed_signup_lastname);
        ed_birth = findViewById(R.id.ed_signup_birth);
        ed_email = findViewById(R.id.ed_signup_email);
        ed_remail = findViewById(R.id.ed_signup_remail);
        ed_pass = findViewById(R.id.ed_signup_pass);
        txt_funct = findViewById(R.id.txt_signup_funct);
        txt_eula1 = findViewById(R.id.txt_signup_eula1);
        txt_eula2 = findViewById(R.id.txt_signup_eula2);
        txt_eula3 = findViewById(R.id.txt_signup_eula3);
        txt_eula4 = findViewById(R.id.txt_signup_eula4);
        txt_eula5 = findViewById(R.id.txt_signup_eula5);
        txt_terms = findViewById(R.id.txt_signup_terms);
        txt_datapolicy = findViewById(R.id.txt_signup_data);
        txt_cookies = findViewById(R.id.txt_signup_cookies);

        eula_en = findViewById(R.id.LLSignup_eula_en);
        eula_es = findViewById(R.id.LLSignup_eula_es);

        txt_eula1_es = findViewById(R.id.txt_signup_eula1_es);
        txt_eula1_1_es = findViewById(R.id.txt_signup_eula1_1_es);
        txt_terms_es = findViewById(R.id.txt_signup_terms_es);
        txt_eula2_es = findViewById(R.id.txt_signup_eula2_es);
        txt_datapolicy_es = findViewById(R.id.txt_signup_data_es);
        txt_eula3_es = findViewById(R.id.txt_signup_eula3_es);
        txt_eula4_es = findViewById(R.id.txt_signup_eula4_es);
        txt_cookie_es = findViewById(R.id.txt_signup_cookies_es);
        txt_eula5_es = findViewById(R.id.txt_signup_eula5_es);

        btnSignup = findViewById(R.id.RLSignup_btn_signup);
        txt_btn_signup = findViewById(R.id.txt_btn_signup);
    }

    private void setUpVars() {
        // Only the exact code "es" shows the Spanish agreement panel, and every other language
        // shows the English one. INVISIBLE hides the other panel but keeps its layout space.
        if (Global.LanguageApp.equals("es")) {
            eula_es.setVisibility(View.VISIBLE);
            eula_en.setVisibility(View.INVISIBLE);
        } else {
            eula_es.setVisibility(View.INVISIBLE);
            eula_en.setVisibility(View.VISIBLE);
        }
        // Set typeface
        ed_firstname.setTypeface(Global.arial_regular);
        ed_lastname.setTypeface(Global.arial_regular);
        ed_birth.setTypeface(Global.arial_regular);
        ed_email.setTypeface(Global.arial_regular);
        ed_remail.setTypeface(Global.arial_regular);
        ed_pass.setTypeface(Global.arial_regular);
        txt_funct.setTypeface(Global.arial_regular);
        txt_eula1.setTypeface(Global.arial_regular);
        txt_eula2.setTypeface(Global.arial_regular);
        txt_eula3.setTypeface(Global.arial_regular);
        txt_eula4.setTypeface(Global.arial_regular);
        txt_eula5.setTypeface(Global.arial_regular);
        txt_terms.setTypeface(Global.arial_regular);
        txt_datapolicy.setTypeface(Global.arial_regular);
        txt_cookies.setTypeface(Global.arial_regular);
        txt_eula1_es.setTypeface(Global.arial_regular);
        txt_eula1_1_es.setTypeface(Global.arial_regular);
        txt_eula2_es.setTypeface(Global.arial_regular);
        txt_eula3_es.setTypeface(Global.arial_regular);
        txt_eula4_es.setTypeface(Global.arial_regular);
        txt_eula5_es.setTypeface(Global.arial_regular);
        txt_terms_es.setTypeface(Global.arial_regular);
        txt_datapolicy_es.setTypeface(Global.arial_regular);
        txt_cookie_es.setTypeface(Global.arial_regular);
        txt_btn_signup.setTypeface(Global.arial_regular);
        // Set Error Messages
        ERROR_MISSING_DATA = getString(R.string.err_missing_data);
        ERROR_INPUT_NAME = getString(R.string.err_input_name);
        ERROR_INPUT_LASTNAME = getString(R.string.err_input_lastname);
        ERROR_NOT_VALID_MAIL = getString(R.string.err_not_valid_mail);
        ERROR_EMAIL_DONT_MATCH = getString(R.string.err_mail_dont_match);
        ERROR_NOT_VALID_BIRTHDATE = getString(R.string.err_not_valid_birthdate);
        ERROR_NOT_VALID_PASSWORD = getString(R.string.err_not_valid_password);
        ERROR_USER_EXISTS = getString(R.string.err_user_exists);
        // Set Blue line
        ed_firstname.getBackground().setColorFilter(ContextCompat.getColor(getBaseContext(),
                R.color.blue), PorterDuff.Mode.SRC_ATOP);
        ed_lastname.getBackground().setColorFilter(ContextCompat.getColor(getBaseContext(),
                R.color.blue), PorterDuff.Mode.SRC_ATOP);
        ed_birth.getBackground().setColorFilter(ContextCompat.getColor(getBaseContext(),
                R.color.blue), PorterDuff.Mode.SRC_ATOP);
        ed_email.getBackground().setColorFilter(ContextCompat.getColor(getBaseContext(),
                R.color.blue), PorterDuff.Mode.SRC_ATOP);
        ed_remail.getBackground().setColorFilter(ContextCompat.getColor(getBaseContext(),
                R.color.blue), PorterDuff.Mode.SRC_ATOP);
        ed_pass.getBackground().setColorFilter(ContextCompat.getColor(getBaseContext(),
                R.color.blue), PorterDuff.Mode.SRC_ATOP);
        // TO ADD AUTOMATIC FWSLASH
        ed_birth.addTextChangedListener(new TextWatcher() {
            private String working;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // ONLY NEED ONTEXTCHANGED METHOD
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Inserts a slash after the day and after the month while the user types. For
                // example, typing 1 then 2 gives "12", which becomes "12/". Typing 0 then 3 gives
                // "12/03", which becomes "12/03/". A deletion has count 0, so no slash is added
                // back. The nested setText call re-enters this method at length 3 or 6, so it does
                // not loop.
                working = charSequence.toString();
                if (count != 0) {
                    if (charSequence.length() == 2 || charSequence.length() == 5) {
                        working += "/";
                        ed_birth.setText(working);
                        // Moves the cursor past the new slash so the next digit goes after it.
                        ed_birth.setSelection(working.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // ONLY NEED ONTEXTCHANGED METHOD
            }
        });
        // TO EXECUTE CRUD
        post = new HttpPostAux();
    }

    private void setUpButtons(){
        // Only the English link texts are registered. onClick tells them apart from the button by
        // view id.
        btnSignup.setOnClickListener(this);
        txt_terms.setOnClickListener(this);
        txt_datapolicy.setOnClickListener(this);
        txt_cookies.setOnClickListener(this);
    }

    // NAVIGATION
    private void actionBack(){
        // CLEAR_TOP reuses an existing Login below this screen if there is one. finish removes
        // Signup, so Back cannot return here.
        Intent i = new Intent(this, Login.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.in_to_right, R.anim.out_to_right);
        finish();
    }

    // ACTIONS
    private void actionBtnSignup(){
        Timber.d("CLICKED -> BUTTON SIGNUP!");
        // The emptiness test uses the raw length, so whitespace-only input passes it. That input
        // is then trimmed to "" and is left for the regex checks to reject.
        if(ed_firstname.getText().length()>0 && ed_lastname.getText().length()>0 &&
                ed_birth.getText().length()>0 && ed_email.getText().length()>0 &&
                ed_remail.getText().length()>0 && ed_pass.getText().length()>0) {
            name = ed_firstname.getText().toString().trim();
            lastname = ed_lastname.getText().toString().trim();
            birth = ed_birth.getText().toString().trim();
            email = ed_email.getText().toString().trim();
            remail = ed_remail.getText().toString().trim();
            pass = ed_pass.getText().toString().trim();
            // The checks run first name, last name, date, email, email match, password. Only the
            // first failure is reported, and focus moves to the field concerned. The request
            // starts only when every check passes.
            if(RegExpr.check(RegExpr.CHECK_TEXT, name)) {
                if(RegExpr.check(RegExpr.CHECK_TEXT, lastname)) {
                    if(RegExpr.check(RegExpr.CHECK_DATE, birth)) {
                        if(RegExpr.check(RegExpr.CHECK_MAIL, email)) {
                            // Addresses that differ only in letter case count as matching. On a
                            // mismatch the confirmation is cleared and focus goes back to the
                            // first email field.
                            if(email.equalsIgnoreCase(remail)) {
                                if(RegExpr.check(RegExpr.CHECK_PASS, pass)) new asyncSignUp().execute();
                                else {
                                    Global.notifyError(ERROR_NOT_VALID_PASSWORD, getBaseContext());
                                    ed_pass.requestFocus();
                                }
                            } else {
                                Global.notifyError(ERROR_EMAIL_DONT_MATCH, getBaseContext());
                                ed_remail.setText("");
                                ed_email.requestFocus();
                            }
                        } else {
                            Global.notifyError(ERROR_NOT_VALID_MAIL, getBaseContext());
                            ed_email.requestFocus();
                        }
                    } else {
                        Global.notifyError(ERROR_NOT_VALID_BIRTHDATE, getBaseContext());
                        ed_birth.requestFocus();
                    }
                } else {
                    Global.notifyError(ERROR_INPUT_LASTNAME, getBaseContext());
                    ed_lastname.requestFocus();
                }
            } else {
                Global.notifyError(ERROR_INPUT_NAME, getBaseContext());
                ed_firstname.requestFocus();
            }
        } else Global.notifyError(ERROR_MISSING_DATA, getBaseContext());
    }

    private void actionClickEula(int i){
        // The links only log which one was clicked. Any index other than 0 to 2 does nothing.
        switch(i){
            case 0:
                Timber.d("CLICKED -> TERMS!");
                break;
            case 1:
                Timber.d("CLICKED -> DATA POLICY!");
                break;
            case 2:
                Timber.d("CLICKED -> COOKIES!");
                break;
        }
    }

    @Override
    public void onBackPressed(){
        actionBack();
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.RLSignup_btn_signup:
                actionBtnSignup();
                break;
            case R.id.txt_signup_terms:
                actionClickEula(0);
                break;
            case R.id.txt_signup_data:
                actionClickEula(1);
                break;
            case R.id.txt_signup_cookies:
                actionClickEula(2);
                break;
        }
    }

    // BACKEND STUFF
    class asyncSignUp extends AsyncTask<String, String, Boolean> {
        //-- anem a la part gràfica
        @Override
        protected void onPreExecute() {
            //show a progress dialog
            pDialog = new ProgressDialog(Signup.this, R.style.DialogStyle);
            pDialog.setMessage(getString(R.string.checking));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        //-- i ara a la part del background
        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the main thread. It blocks on the HTTP call and returns its verdict to
            // onPostExecute.
            return statusSignup();
        }

        //-- el resultat el retornem a la pantalla
        @Override
        protected void onPostExecute(Boolean r) {
            pDialog.dismiss();                                          //Esborrem l'animació de carrega
            // Any false result, including an empty or unparseable reply or an unexpected flag,
            // shows the user-exists message.
            if (r) {                                                    //User succesfull create, go login
                Intent intent = new Intent(Signup.this, Login.class);
                // Passes the registered email to Login under the key "email".
                intent.putExtra("email", email);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else Global.notifyError(ERROR_USER_EXISTS, getBaseContext());     //usuari amb mail registrat
        }
    }

    // PETICIONS HTTP
    public boolean statusSignup() {
        // encrypt pass json
        String encryptedPassword = "";
        try {
            // Encrypts the trimmed password with the shared AES key. The closing quote and comma
            // for the passwd value are appended here, so the JSON string below relies on them. If
            // encryption throws, the stack trace is printed and the field stays "".
            encryptedPassword = new AESCrypt(Global.AESCryptPassword).encrypt(pass);
            encryptedPassword = encryptedPassword.trim() + "\",";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON is built by concatenation and sent as a form-style "json=" parameter. The
        // values are inserted as typed, without escaping. The date goes in the "age" key in its
        // dd/mm/yyyy text form.
        String datosJSON = "json={\"name\":\"" + name + "\",\"surname\":\"" + lastname + "\",\"age\":\"" + birth
                + "\",\"email\":\"" + email + "\",\"passwd\":\"" + encryptedPassword
                + "\"opsystem\":\"" + Global.opsystem + "\",\"appversion\":\"" + Global.appversion + "\"}";
        String info = post.getserverdata(datosJSON, Global.URL_USER);              //retornem les dades
        Timber.d("SignUp result -> " + info);
        boolean r;
        // Maps the reply to a result. An empty reply gives false, and so does JSON that fails to
        // parse (dades null). A not value of 1 gives true. A value of 0 records the error code and
        // gives false. Any other value also gives false.
        if (info.length() > 0) {
            tractarJSON(info);                                                                  //transformem en JSON
            if (dades != null) {
                if (dades.getNot() == 1) r = true;
                else if (dades.getNot() == 0) {
                    codeError = dades.getError();
                    Timber.d("SignUp ERROR -> " + codeError);
                    r = false;
                } else r = false ;
            } else r = false ;
        } else r = false;

       return r;
    }

    private static void tractarJSON(String info) {                                                  // Format JSON
        try {
            // The TypeToken builds the target type for Gson. A syntax error leaves dades null
            // instead of throwing.
            dades = new Gson().fromJson(info, new TypeToken<requestJSON>() {
            }.getType());
        } catch (JsonSyntaxException e) {                                                           // not JSON: refused
            dades = null;
        }
    }

    // Hide keyboard when touching outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // Acts only on a finger lift or move while an EditText has focus, and skips views whose
        // classes are in android.webkit.
        if (v!=null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into the focused view's parent coordinates.
            // Subtracting the view's on-screen origin gives an offset inside the view, and adding
            // its left and top shifts that offset into the parent. For example, rawX 300 with the
            // view at screen x 100 and left 40 gives x = 240, which is then compared with left and
            // right.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                Global.hideSoftKeyboard(Signup.this);
        }
        // The event is always passed on, so the keyboard logic never consumes a touch.
        return super.dispatchTouchEvent(event);
    }
}
