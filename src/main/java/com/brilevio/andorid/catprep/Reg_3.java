/*
 * Third registration step, with two modes chosen by whether the intent carries an "edit" extra. In
 * edit mode the email field is reused for the name and prefilled from Constants, along with the
 * mobile number. Next then stores the name and number and opens Reg_4, passing "edit" on.
 * Otherwise uid is reset to "0", and the email must pass a regex check before it is stored in
 * PrimaryEmail with the number and Reg_4 opens. Values reach later steps only through static
 * fields on Constants.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.CustomTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Reg_3 extends Activity {

    ImageView img_reg_next;
    ImageView img_reg_back;
    EditText edt_email, edt_phone;
    CustomTextView txt_desc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_3);
        img_reg_next = (ImageView) findViewById(R.id.img_reg_next);
        img_reg_back = (ImageView) findViewById(R.id.img_reg_back);
        edt_email = (EditText) findViewById(R.id.edt_email);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        txt_desc = (CustomTextView) findViewById(R.id.txt_desc);

        // Only the presence of the "edit" extra is checked; its value is never read.
        if (getIntent().hasExtra("edit")) {
            if ((Constants.uid == "0")) {
                Constants.Read(Reg_3.this);

            }
            // Reg_6 sends Constants.pass; an edit keeps the signed-in user's own password.
            Constants.pass = Constants.Password;
            edt_phone.setText(Constants.MobileNo);
            edt_email.setText(Constants.name);
            edt_email.setHint("Name");
            txt_desc.setText("We Need Your Name And Mobile Number...");

        } else {

            // A new registration sets uid to "0", the value Progress and this screen test before
            // calling Constants.Read.
            Constants.uid = "0";
        }


        img_reg_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        img_reg_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getIntent().hasExtra("edit")) {
                    // In edit mode a blank name or number does nothing and shows no error.
                    if (edt_email.getText().toString().length() != 0) {
                        Constants.name = edt_email.getText().toString();
                        if (edt_phone.getText().toString().length() != 0) {
                            Constants.MobileNo = edt_phone.getText().toString();

                            if (getIntent().hasExtra("edit")) {
                                startActivity(new Intent(Reg_3.this, Reg_4.class).putExtra("edit", "edit"));
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                    }

                } else {


                    // Registration mode checks in order: email present, email valid, phone
                    // present; only the first failure is reported.
                    if (edt_email.getText().toString().length() != 0) {

                        if (!isEditTextContainEmail(edt_email)) {
                            edt_email.setError("Please Enter Valid Email");
                            Toast.makeText(Reg_3.this, "Please Enter Valid Email", 2).show();
                        } else {
                            Constants.PrimaryEmail = edt_email.getText().toString();
                            if (edt_phone.getText().toString().length() != 0) {
                                Constants.MobileNo = edt_phone.getText().toString();

                                if (getIntent().hasExtra("edit")) {
                                    startActivity(new Intent(Reg_3.this, Reg_4.class).putExtra("edit", "edit"));

                                } else {
                                    startActivity(new Intent(Reg_3.this, Reg_4.class));
                                }
                            } else {
                                edt_phone.setError("Phone Number Cannot be Blank");
                            }
                        }
                    } else {
                        edt_email.setError("Email Cannot be Blank");
                    }
                }
            }
        });
    }

    public static boolean isEditTextContainEmail(EditText argEditText) {
        boolean b = false;
        try {

            Pattern p = Pattern
                    .compile("^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
            Matcher m1 = p.matcher(argEditText.getText());
            b = m1.matches();
        } catch (Exception e) {
            b = false;
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Sets the reverse slide through back(), then finishes before the default back handling runs.
     */
    public void onBackPressed() {
        back();

        finish();
        super.onBackPressed();
    }

    public void back() {

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


    }


}
