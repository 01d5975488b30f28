/*
 * Collects a real name, passport number, country and birth date, then hands them to
 * PassportVerifyActivity (request 100). If that screen returns RESULT_OK, this screen also
 * finishes with RESULT_OK. The country comes back from ChoiceCountryActivity (request 101), and
 * the birth date comes from a DatePickerDialog whose listener stores the date and rewrites the
 * birth text. BaseActivity drives setup through getLayoutId and initData, and initData binds the
 * views before seeding the date fields with today's date.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.account.register.ChoiceCountryActivity;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RealNameVerifyActivity extends BaseActivity implements View.OnClickListener {
    private EditText realNameInput;
    private EditText passportInput;
    private Button   nextButton;
    private LinearLayout countryLayout;
    private LinearLayout birthLayout;

    private TextView     countryText;
    private TextView     birthText;

    /**
     * birthMonth is zero-based, as Calendar and DatePicker use it; only the displayed text adds 1.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    private String countryName;
    /**
     * Read from the "type" extra (default 0) and forwarded unchanged to PassportVerifyActivity.
     */
    private int     verifyType;

    private Intent choiceIntent = null;

    /**
     * Pads single-digit numbers, so 3 becomes "03" while 12 stays "12".
     */
    private String padTwoDigits(int number){
        String result = number+"";
        if(number<10){
            result = "0"+result;
        }
        return result;
    }

    /**
     * DatePicker reports the month zero-based, and it is stored unchanged so that reopening the
     * dialog restores the same date.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            birthYear = year;
            birthMonth = month;
            birthDay = day;
            updateDateText();
        }
    };

    private void updateDateText() {
        // Only the month is padded; for example, year 1990, month 0 and day 5 give "1990-01-5".
        birthText.setText(birthYear + "-" + padTwoDigits(birthMonth + 1) + "-" + birthDay);
    }


    private void initBirthDate(){
        // Seeds the picker with today's date. birthText is not touched here, so it shows a date
        // only after the user picks one in the dialog.
        Calendar nowCa = Calendar.getInstance(Locale.CHINA);
        Date now = new Date();
        nowCa.setTime(now);
        birthYear = nowCa.get(Calendar.YEAR);
        birthMonth = nowCa.get(Calendar.MONTH);
        birthDay = nowCa.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_name_verify;
    }

    @Override
    public void initData(Bundle bundle) {
        setActionBarTitle(context.getResources().getString(R.string.string_real_name_verfied));
        // Used as the preselected country for ChoiceCountryActivity until a 101 result replaces
        // it.
        countryName = getResources().getString(R.string.china);
        verifyType = getIntent().getIntExtra("type",0);
        initViews();
        initBirthDate();
    }

    private void initViews(){
        realNameInput = (EditText) findViewById(R.id.et_real_name);
        passportInput = (EditText) findViewById(R.id.et_passport_num);
        nextButton = (Button) findViewById(R.id.btn_next);
        countryLayout = (LinearLayout)findViewById(R.id.ll_country);
        birthLayout = (LinearLayout)findViewById(R.id.ll_birth);

        countryText = (TextView)findViewById(R.id.text_country);
        birthText = (TextView)findViewById(R.id.text_birth);

        nextButton.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        birthLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the passport step; its success closes this screen with RESULT_OK as well,
        // and any other result leaves the user here.
        if(requestCode == 100){
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
        }
        else if(requestCode == 101){
            if(resultCode == RESULT_OK){
                // The chosen country name arrives in the "cnname" extra and updates both the
                // stored value and the displayed text.
                countryName = data.getStringExtra("cnname");
                countryText.setText(countryName);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_next:
                String realName = realNameInput.getText().toString().trim();
                String passportNo = passportInput.getText().toString().trim();
                // The country is taken from the displayed text and is not validated, because it
                // always starts with a default name.
                String countryNo = countryText.getText().toString().trim();
                String birth = birthText.getText().toString().trim();

                if(StringUtil.isBlank(realName)){
                    ToastUtil.show(context,getResources().getString(R.string.input_real_name));
                }
                else if(StringUtil.isBlank(passportNo)){
                    ToastUtil.show(context,getResources().getString(R.string.string_input_passport));
                }
                else if(birth.equals(getResources().getString(R.string.string_choose))){
                    ToastUtil.show(context,getResources().getString(R.string.text_choice_birth));
                }
                else {
                    Intent intent = new Intent(context,PassportVerifyActivity.class);
                    intent.putExtra("name",realName);
                    intent.putExtra("passport",passportNo);
                    intent.putExtra("country",countryNo);
                    intent.putExtra("birth",birth);
                    intent.putExtra("type",verifyType);
                    startActivityForResult(intent,100);
                }
                break;
            case R.id.ll_country:
                choiceIntent = new Intent(context,ChoiceCountryActivity.class);
                // The current choice is passed as "cnname", the same key the result is read back
                // from.
                choiceIntent.putExtra("cnname",countryName);
                startActivityForResult(choiceIntent,101);
                break;
            case R.id.ll_birth:
                // The dialog opens at the stored date: today at first, then the last date the user
                // picked.
                new DatePickerDialog(context, dateSetListener,
                        birthYear, birthMonth, birthDay).show();
                break;
            default:
                break;
        }
    }
}
