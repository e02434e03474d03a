/*
 * Lets the user pick a birth date on three wheel pickers for the sign-up flow, then returns to
 * Signup. Each picker works on indices into a string array: 31 day labels, 12 localized month
 * names and 81 years starting at 1935. It opens at the indices stored in Global.pbirth_day,
 * pbirth_month and pbirth_year. Every wheel change writes both the label and the index into
 * Global.temp_* fields, and only Confirm copies those into the committed Global.birth_* fields.
 * Back, Cancel and the system back key all return to Signup without committing. The wheels are
 * restyled through reflection on NumberPicker's private divider and paint fields.
 */
package cat.torrot.torrotmuvi.view.signup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.view.Signup;

import java.lang.reflect.Field;

import timber.log.Timber;

public class SetBirthday extends Activity implements View.OnClickListener {

    private RelativeLayout btnBack, btnConfirm, btnCancel;
    private TextView title_birth;
    private NumberPicker npDay, npMonth, npYear;

    private String[] monthValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_birthday);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initializeUI();
        setUpVars();
        setUpButtons();
    }

    private void initializeUI(){
        title_birth = findViewById(R.id.txt_birth_title);

        npDay = findViewById(R.id.NPbday);
        npMonth = findViewById(R.id.NPbmonth);
        npYear = findViewById(R.id.NPbyear);

        btnBack = findViewById(R.id.Birth_btn_back);
        btnConfirm = findViewById(R.id.Birth_btn_apply);
        btnCancel = findViewById(R.id.Birth_btn_cancel);
    }

    private void setUpVars(){
        title_birth.setTypeface(Global.arial_bold);

        // Index i holds the name for month i+1, so npMonth's value 0 is the first month.
        monthValues = new String[12];
        monthValues[0] = getResources().getString(R.string.month_title_1);
        monthValues[1] = getResources().getString(R.string.month_title_2);
        monthValues[2] = getResources().getString(R.string.month_title_3);
        monthValues[3] = getResources().getString(R.string.month_title_4);
        monthValues[4] = getResources().getString(R.string.month_title_5);
        monthValues[5] = getResources().getString(R.string.month_title_6);
        monthValues[6] = getResources().getString(R.string.month_title_7);
        monthValues[7] = getResources().getString(R.string.month_title_8);
        monthValues[8] = getResources().getString(R.string.month_title_9);
        monthValues[9] = getResources().getString(R.string.month_title_10);
        monthValues[10] = getResources().getString(R.string.month_title_11);
        monthValues[11] = getResources().getString(R.string.month_title_12);

        final String[] dayValues = new String[31];
        for(int i = 0; i < dayValues.length; i++){
            // Index i shows i+1: index 0 is "1", index 30 is "31".
            dayValues[i] = String.valueOf(i+1);
        }

        final String[] yearValues = new String[81];
        // Index i shows year 1935+i: index 0 is "1935", index 55 is "1990", index 80 is "2015".
        for(int i = 0, x = 1935; i < yearValues.length; i++, x++){
            yearValues[i] = String.valueOf(x);
        }

        // Displayed values require the range to match the array length exactly, so min is 0 and
        // max is length-1.
        npDay.setMinValue(0);
        npDay.setMaxValue(dayValues.length - 1);
        npDay.setDisplayedValues(dayValues);
        // The stored index is applied after the range is set; the picker clamps any value outside
        // it.
        npDay.setValue(Global.pbirth_day);
        npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i2) {
                Timber.d("PICKER DAY VALUE -> "+dayValues[numberPicker.getValue()]);
                // The listener only fires on change, so temp_day keeps its previous contents when
                // the user never moves this wheel.
                Global.temp_day = dayValues[numberPicker.getValue()];
                Global.temp_pday = numberPicker.getValue();
            }
        });
        setDividerColor(npDay);
        setTypeface(npDay,Global.white_color);

        npMonth.setMinValue(0);
        npMonth.setMaxValue(monthValues.length - 1);
        npMonth.setDisplayedValues(monthValues);
        npMonth.setValue(Global.pbirth_month);
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i2) {
                Timber.d("PICKER MONTH VALUE -> "+monthValues[numberPicker.getValue()]);
                Global.temp_month = monthValues[numberPicker.getValue()];
                Global.temp_pmonth = numberPicker.getValue();
            }
        });
        setDividerColor(npMonth);
        setTypeface(npMonth,Global.blue_color);

        npYear.setMinValue(0);
        npYear.setMaxValue(yearValues.length - 1);
        npYear.setDisplayedValues(yearValues);
        npYear.setValue(Global.pbirth_year);
        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i2) {
                Timber.d("PICKER YEAR VALUE -> "+yearValues[numberPicker.getValue()]);
                Global.temp_year = yearValues[numberPicker.getValue()];
                Global.temp_pyear = numberPicker.getValue();
            }
        });
        setDividerColor(npYear);
        setTypeface(npYear,Global.white_color);
    }

    private void setUpButtons(){
        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Replaces the picker's private selection-divider drawable with the R.color.alpha resource. It
     * looks for the field by name among the fields declared on the picker's runtime class and
     * stops at the first match. If no such field exists, the picker is left unchanged. Reflection
     * failures are printed, not thrown.
     */
    private void setDividerColor(NumberPicker picker) {
        Field[] pickerFields = picker.getClass().getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    Drawable colorDrawable = getResources().getDrawable(R.color.alpha,null);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * For each EditText child, which is the picker's editable centre label, it restyles both the
     * reflected selector-wheel Paint used to draw the scrolling rows and the EditText. Both get
     * black bold text at 22sp, so the wheel and the centre label look the same.
     */
    private void setTypeface(NumberPicker picker, int color) {
        final int count = picker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = picker.getChildAt(i);
            if(child instanceof EditText) {
                try {
                    Field f = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                    f.setAccessible(true);
                    ((Paint)f.get(picker)).setColor(Global.black_color);
                    ((Paint)f.get(picker)).setTypeface(Global.arial_bold);
                    // Paint sizes are in pixels, so 22sp is scaled by the display's scaledDensity:
                    // a scaledDensity of 2.0 gives 44px.
                    final float textSize = 22.0F * getResources().getDisplayMetrics().scaledDensity;
                    ((Paint)f.get(picker)).setTextSize(textSize);
                    ((EditText)child).setTypeface(Global.arial_bold);
                    // El tamanyo de la letra en el numberpicker
                    ((EditText)child).setTextSize(TypedValue.COMPLEX_UNIT_SP,22f);
                    ((EditText)child).setTextColor(Global.black_color);
                    // Changing the Paint does not trigger a redraw, so the picker is invalidated
                    // to repaint the wheel.
                    picker.invalidate();
                } catch (NoSuchFieldException e){
                    e.printStackTrace();
                } catch (IllegalAccessException e){
                    e.printStackTrace();
                } catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void actionBack(){
        // CLEAR_TOP brings an existing Signup instance forward and removes activities above it,
        // instead of stacking a new copy on top of this one.
        Intent intent = new Intent(SetBirthday.this, Signup.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Commits all three temp values as labels and indices together, so the pickers reopen at the
     * confirmed positions next time.
     */
    private void actionConfirm(){
        Global.birth_day = Global.temp_day;
        Global.pbirth_day = Global.temp_pday;
        Global.birth_month = Global.temp_month;
        Global.pbirth_month = Global.temp_pmonth;
        Global.birth_year = Global.temp_year;
        Global.pbirth_year = Global.temp_pyear;
        actionBack();
    }

    private void actionCancel(){
        actionBack();
    }

    @Override
    public void onBackPressed() {
        actionBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.Birth_btn_apply:
                actionConfirm();
                break;

            case R.id.Birth_btn_back:
                actionBack();
                break;

            case R.id.Birth_btn_cancel:
                actionCancel();
                break;

            default:break;
        }
    }
}
