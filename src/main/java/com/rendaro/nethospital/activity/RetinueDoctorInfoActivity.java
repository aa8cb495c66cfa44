/*
 * Shows one doctor's header card and the list of answers exchanged between that doctor and a
 * patient, identified by the "doctorId" and "patientId" intent extras. onCreate starts two
 * independent requests. The doctor info response goes to this activity's own onParseHttpResponse,
 * and the answer list response goes to an anonymous listener, so the two can arrive in either
 * order. The avatar URL kept from the doctor info is also loaded into every chat row. Rows bound
 * before that response arrives load no avatar. Tapping the header avatar opens the doctor's detail
 * screen once the info has loaded.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.MyRetinueChat;
import com.rendaro.nethospital.data.RetinueDoctorInfo;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.DateFormatUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class RetinueDoctorInfoActivity extends BaseActivity {

    private ChatAdapter chatAdapter;
    private ListView     chatList;
    private TextView     emptyText;
    /**
     * This is the activity's copy of the answers. The adapter keeps a separate list that setChats
     * fills from this one.
     */
    private List<MyRetinueChat> chats = new ArrayList<>();

    private CircleImageView avatar;
    private TextView doctorName, doctorLevel, hospitalName, sectionName;
    private RetinueDoctorInfo doctorInfo;
    /**
     * The avatar URL is shared by the header and every chat row, and it starts empty so rows skip
     * image loading until the doctor info arrives.
     */
    String avatarUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_retinue_message);
        super.onCreate(savedInstanceState);
        loadDoctorInfo();
        loadChats();
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("我的随诊医生");

        avatar = (CircleImageView) findViewById(R.id.iv_layout_doctor_info_doctorimage);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before the doctor info has parsed, or after it failed to parse,
                // do nothing.
                if (doctorInfo == null) {
                    return;
                }
                Intent intent = new Intent(RetinueDoctorInfoActivity.this, DoctorDetailActivity.class);
                intent.putExtra("doctorId", doctorInfo.getDoctorId());
                startActivity(intent);
            }
        });
        doctorName = (TextView) findViewById(R.id.tv_layout_doctor_info_doctorname);
        doctorLevel  = (TextView) findViewById(R.id.tv_layout_doctor_info_doctorlevel);
        hospitalName = (TextView) findViewById(R.id.tv_layout_doctor_info_hospitalname);
        sectionName  = (TextView) findViewById(R.id.tv_layout_doctor_info_sectionname);

        chatList = (ListView) findViewById(R.id.lv_retinue_message);
        emptyText = (TextView) findViewById(R.id.tv_listview_no_data);
        chatAdapter = new ChatAdapter(this);
        chatList.setAdapter(chatAdapter);
    }

    private void loadDoctorInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", getIntent().getStringExtra("doctorId"));
        // Passing this activity as the listener routes the response to onParseHttpResponse below.
        sendLegacyRequestWithLoading("/api/doctor/getDoctorInfo", params, this, false);
    }

    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);
        if (requestSucceeded) {
            if (responseData != null) {
                doctorInfo = (RetinueDoctorInfo) new BaseRequest().parseElement(responseData, new TypeToken<RetinueDoctorInfo>() {
                }.getType());
                if (doctorInfo != null) {
                    doctorName.setText(doctorInfo.getDoctorName());
                    // The level is shown after a slash so it reads as a suffix to the name.
                    doctorLevel.setText("/" + doctorInfo.getLevelCn());
                    sectionName.setText(doctorInfo.getSectionName());
                    hospitalName.setText(doctorInfo.getHospitalName());
                    // avatarUrl is stored even when it does not start with "http". Chat rows apply
                    // the same check, so such a URL is never loaded anywhere.
                    avatarUrl = doctorInfo.getImage();
                    if (!TextUtils.isEmpty(doctorInfo.getImage()) && avatarUrl.startsWith("http")) {
                        new BaseRequest().loadImage(MyApplication.getAppContext(), avatarUrl, avatar, R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
                    }
                }

            }
        }
    }

    private void loadChats() {
        Map<String, Object> params = new HashMap<>();
        params.put("patientId", getIntent().getStringExtra("patientId"));
        params.put("doctorId", getIntent().getStringExtra("doctorId"));

        sendLegacyRequestWithLoadingDialog("/api/retinue_doctor/getRetinueAnswerList", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                // This listener does not go through the activity's onParseHttpResponse. It hides
                // the loading indicator itself and parses the raw response with BaseRequest.
                dismissLoading();
                HttpRequestResponse mResponse = new BaseRequest().parseResponse(response);
                if (mResponse.result) {
                    if (mResponse.data != null) {
                        JsonObject data = mResponse.data.getAsJsonObject();
                        if (data != null && data.get("list") != null) {
                            List<MyRetinueChat> items = (List<MyRetinueChat>) new BaseRequest().parseElement(mResponse.data.getAsJsonObject().get("list"), new TypeToken<List<MyRetinueChat>>() {
                            }.getType());
                            // The list is replaced only when a non-empty batch arrives. An empty
                            // or missing batch keeps the answers already shown.
                            if (items != null && !items.isEmpty()) {
                                chats.clear();
                                chats.addAll(items);
                                chatAdapter.setChats(chats);
                                chatAdapter.notifyDataSetChanged();
                            }
                            // Visibility is switched only when the response contains a "list"
                            // field.
                            if (chats.isEmpty()) {
                                chatList.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                            } else {

                                chatList.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.GONE);
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * The adapter keeps its own list so that the caller's list can change without affecting the
     * rows.
     */
    private class ChatAdapter extends BaseAdapter {

        private Context context;
        private List<MyRetinueChat> chats = new ArrayList<>();

        public ChatAdapter(Context context) {
            this.context = context;
        }

        /**
         * Null or empty input is ignored, so once the adapter holds answers they are never cleared
         * through this method.
         */
        public void setChats(List<MyRetinueChat> chats) {
            if (chats != null && chats.size() > 0) {
                this.chats.clear();
                this.chats.addAll(chats);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return chats.size();
        }

        @Override
        public Object getItem(int position) {
            return chats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatViewHolder holder;
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_netconsult_chatleft, null);
                holder.dateText = (TextView) convertView.findViewById(R.id.tv_netconsultdetails_date);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_netconsultdetails_chatcontent);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_netconsultdetails_userhead);

                // 将Holder保存到ConverView里面去
                convertView.setTag(holder);
            } else {
                // 直接获取ConverView内部的Holder对象
                holder = (ChatViewHolder) convertView.getTag();
            }

            MyRetinueChat chatMessage = chats.get(position);
            // For a null entry, a recycled row keeps the text and image of the row it last showed.
            if (null != chatMessage) {
                holder.dateText.setText(DateFormatUtil.formatTimestamp(chatMessage.getAddTime(), null));
                holder.contentText.setText(chatMessage.getContent());
                // The doctor's avatar is read at bind time, so rows bound before the doctor info
                // response arrives load no avatar.
                if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.startsWith("http")) {
                    new BaseRequest().loadImage(MyApplication.getAppContext(), avatarUrl, holder.avatarView, R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
                }
            }

            return convertView;
        }

        class ChatViewHolder {
            TextView dateText;
            TextView contentText;
            ImageView avatarView;
        }
    }

}
