/*
 * Has two buttons. Next opens Reg_2 and leaves this screen on the stack beneath it. The back
 * button and the back key both run back(), which finishes with the reverse slide.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * First registration step, opened from Login's "I don't have account": tells what the next steps
 * ask for and moves on to Reg_2. Back returns to Login, which stays underneath.
 */
public class Reg_1 extends Activity {

    ImageView img_reg_next;
    ImageView img_reg_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_1);
        img_reg_next = (ImageView) findViewById(R.id.img_reg_next);
        img_reg_back = (ImageView) findViewById(R.id.img_reg_back);

        img_reg_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        img_reg_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished here, so leaving Reg_2 by back lands on it again.
                startActivity(new Intent(Reg_1.this, Reg_2.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    public void onBackPressed() {
        back();
        super.onBackPressed();
    }

    public void back() {
        finish();
        // Called right after finish, so the leaving animation mirrors the forward slide used by
        // next.
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

}
