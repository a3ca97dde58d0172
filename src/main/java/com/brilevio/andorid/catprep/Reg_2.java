/*
 * Second registration step, which checks the name, the password and its confirmation in that
 * order. The name goes into Constants.name as soon as it is non-empty. The password goes into
 * Constants.pass only after every check passes, and then Reg_3 opens with a forward slide. The
 * back button and the back key both finish this screen with the reverse slide.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brilevio.andorid.utils.Constants;

public class Reg_2 extends Activity {

    ImageView img_reg_next;
    ImageView img_reg_back;
    EditText edt_name, edt_pass, edt_pass1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_2);
        img_reg_next = (ImageView) findViewById(R.id.img_reg_next);
        img_reg_back = (ImageView) findViewById(R.id.img_reg_back);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_pass = (EditText) findViewById(R.id.edt_pass);
        edt_pass1 = (EditText) findViewById(R.id.edt_pass1);


        img_reg_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        img_reg_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks are nested, so only the first failing field shows an error, and the
                // name is already saved even if a password check fails later.
                if (edt_name.getText().toString().length() != 0) {
                    Constants.name = edt_name.getText().toString();
                    if (edt_pass.getText().toString().length() != 0) {
                        // Length above 7 means at least 8 characters; a 7-character password is
                        // rejected.
                        if (edt_pass.getText().toString().length() > 7) {


                            // Exact, case-sensitive comparison of the two entries.
                            if (edt_pass.getText().toString().equals(edt_pass1.getText().toString())) {
                                Constants.pass = edt_pass.getText().toString();
                                startActivity(new Intent(Reg_2.this, Reg_3.class));
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                            } else {
                                edt_pass1.setError("Password Not Matching");

                            }
                        } else {
                            edt_pass.setError("Password must have 8 characters");
                        }
                    } else {
                        edt_pass.setError("Password Cannot be Blank");
                    }

                } else {
                    edt_name.setError("Name Cannot be Blank");
                }


            }
        });
    }

    /**
     * back() finishes and sets the transition, and super.onBackPressed then runs the default back
     * handling.
     */
    public void onBackPressed() {

        back();
        super.onBackPressed();
    }

    public void back() {
        finish();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

}
