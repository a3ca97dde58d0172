/*
 * Binds a list of answered practice questions to rows, one row per element of the list passed to
 * the constructor. Each row shows the question, the given answer, the right answer and the
 * duration, and the given answer's colour depends on its correctness flag.
 */
package com.brilevio.andorid.catprep;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brilevio.andorid.utils.CustomTextView;

import java.util.ArrayList;

import pojo.Answer_Practice_Var;

public class Practice_Answer_Adapter extends BaseAdapter {

    Context _ctx;
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list rather than a
     * copy, and getCount follows its size.
     */
    ArrayList<Answer_Practice_Var> answer_practice_vars = new ArrayList<Answer_Practice_Var>();

    public Practice_Answer_Adapter(Context ctx, ArrayList<Answer_Practice_Var> answer_practice_vars) {
        _ctx = ctx;
        this.answer_practice_vars = answer_practice_vars;
    }

    @Override
    public int getCount() {
        return answer_practice_vars.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call and the passed-in view is not used.
        convertView = View.inflate(_ctx, R.layout.practice_ans_adap, null);
        CustomTextView txt_quest = (CustomTextView) convertView.findViewById(R.id.txt_question);
        CustomTextView txt_ans = (CustomTextView) convertView.findViewById(R.id.txt_ans);
        CustomTextView txt_cr_ans = (CustomTextView) convertView.findViewById(R.id.txt_crct_answer);
        CustomTextView txt_dur = (CustomTextView) convertView.findViewById(R.id.txt_duration);

        txt_quest.setText(answer_practice_vars.get(position).getQuestion());
        txt_ans.setText(answer_practice_vars.get(position).getAns());

        // The answer turns red only when getCrct_ans equals "crct" in any letter case, and black
        // for every other value.
        if(answer_practice_vars.get(position).getCrct_ans().equalsIgnoreCase("crct"))
             txt_ans .setTextColor(Color.RED);
        else             txt_ans .setTextColor(Color.BLACK);
        txt_cr_ans.setText(answer_practice_vars.get(position).getRight_ans());
        txt_dur.setText(answer_practice_vars.get(position).getDuration());


        return convertView;
    }
}
