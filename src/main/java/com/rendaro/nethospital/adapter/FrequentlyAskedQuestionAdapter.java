/*
 * Feeds a ListView with frequently asked questions, one row per entry showing only its title. The
 * ListView takes the size from getCount and each row from getView; getItem returns the entry
 * itself and getItemId its position.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.FrequentlyAskedQuestion;

import java.util.List;

/**
 * 常见问题listview adapter: one question title a row
 */
public class FrequentlyAskedQuestionAdapter extends BaseAdapter {

    /**
     * Held by reference, so entries the caller adds to this list show once the adapter is
     * notified.
     */
    private List<FrequentlyAskedQuestion> questions;
    private Context context;

    public FrequentlyAskedQuestionAdapter(List<FrequentlyAskedQuestion> questions, Context context) {
        this.questions = questions;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates item_faq only when the ListView offers no recycled row; a recycled row is
        // reused and only its title text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_faq, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_faq_title)).setText(questions.get(position).getTitle());
        return convertView;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
