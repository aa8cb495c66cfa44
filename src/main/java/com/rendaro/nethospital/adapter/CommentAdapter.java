/*
 * Feeds a ListView with patient comments, binding each CommentInfo.ListEntity to a recycled row
 * through a view holder. The comment list and doctor id are held by reference and replaced through
 * setters. setComments does not notify, so the caller must call notifyDataSetChanged afterwards.
 * Tapping a row opens the question detail screen with the stored doctor id, but only for
 * interrogation type "1"; other types show a toast instead.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.QuestionDetailActivity;
import com.rendaro.nethospital.data.CommentInfo;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private static final String TAG = CommentAdapter.class.getName();
    private Context context;
    private List<CommentInfo.ListEntity> comments;
    /**
     * Forwarded unchanged as the "doctorId" extra; it stays null if setDoctorId was never called.
     */
    private String doctorId;

    public CommentAdapter(Context context, List<CommentInfo.ListEntity> comments) {
        this.context = context;
        this.comments = comments;
    }

    public void setComments(List<CommentInfo.ListEntity> comments) {
        this.comments = comments;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    @Override
    public int getCount() {
        // Throws if a null list was supplied; an empty list simply yields no rows.
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across a setComments swap.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (convertView == null) {
            holder = new CommentViewHolder();
            // Inflated without a parent, so the inflater does not apply the layout params of the
            // row's XML root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_list, null);
            holder.llCommentRoot = (LinearLayout) convertView.findViewById(R.id.ll_comment_root);
            holder.patientMobile = (TextView) convertView.findViewById(R.id.tv_comment_patientmobile);
            holder.interrogationType = (TextView) convertView.findViewById(R.id.tv_comment_interrogationtype);
            holder.review = (TextView) convertView.findViewById(R.id.tv_comment_review);
            holder.askQuestion = (TextView) convertView.findViewById(R.id.tv_comment_askquertion);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rb_user_rating_small);
            // The holder travels with the row view, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        CommentInfo.ListEntity listEntity = comments.get(position);
        holder.patientMobile.setText(listEntity.getPatientMobile());
        holder.interrogationType.setText(listEntity.getInterrogationTypeCn());
        holder.review.setText(listEntity.getReview());
        // A label that does not parse counts as 0. The bar is set only when the value is above
        // rating_default_num and at most rating_max_num; otherwise it is reset to rating_default_num.
        int rating = CommonUtils.parseIntOrDefault(listEntity.getReviewLabel(), 0);
        if (rating > context.getResources().getInteger(R.integer.rating_default_num)
                && rating <= context.getResources().getInteger(R.integer.rating_max_num)) {
            holder.ratingBar.setRating(rating);
        } else {
            holder.ratingBar.setRating(context.getResources().getInteger(R.integer.rating_default_num));
        }
        // The review text is set first and then hidden when empty, so a recycled row never keeps
        // an old review visible.
        if (TextUtils.isEmpty(listEntity.getReview())) {
            holder.review.setVisibility(View.GONE);
        } else {
            holder.review.setVisibility(View.VISIBLE);
        }
        holder.askQuestion.setText(listEntity.getAskQuertion());

        // A fresh listener is set on every bind and replaces the one from the row's previous
        // position, so the captured position always matches the item shown.
        holder.llCommentRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestionDetail(position);
            }
        });

        return convertView;
    }

    private void openQuestionDetail(int position) {
        CommentInfo.ListEntity listEntity = comments.get(position);
        // Interrogation type is compared as a string. Only "1" leads to the detail activity; null
        // or any other value falls through to the toast.
        if("1".equals(listEntity.getInterrogationType())){
            Intent intent=new Intent(context,QuestionDetailActivity.class);
            intent.putExtra("interrogationId",listEntity.getInterrogationId());
            intent.putExtra("doctorId",doctorId);
            context.startActivity(intent);
        }else{
            ToastUtil.showToast("因隐私问题无法显示详情");
        }
    }

    /**
     * Caches one inflated row's child views; one instance is created per inflated row.
     */
    static class CommentViewHolder {
        LinearLayout llCommentRoot;
        TextView patientMobile;
        TextView interrogationType;
        TextView review;
        TextView askQuestion;
        RatingBar ratingBar;
    }
}
