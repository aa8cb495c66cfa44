/*
 * Builds the form for creating a quick video consultation: the user picks a patient card, types or
 * dictates at least 20 characters of content, optionally attaches photos, and submits. submit
 * validates the input and sets the submitting flag before the base class's photo upload task runs.
 * onPhotosSelected then validates again, builds the parameter map with the photo files and posts
 * it. onParseHttpResponse clears the flag and, on success, opens the consultation detail screen
 * and finishes the host activity. Notices can be set before or after the view exists, because
 * refreshNotices draws whatever list is held.
 */
package com.rendaro.nethospital.fragment.quickinterrogation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.DoctorOnDutyActivity;
import com.rendaro.nethospital.activity.VideoPatientDetailActivity;
import com.rendaro.nethospital.activity.finddoctor.SectionListActivity;
import com.rendaro.nethospital.adapter.PhotoGridAdapter;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.ConvenienceDetail;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.QuickaskNotice;
import com.rendaro.nethospital.fragment.UploadWithPhotoBaseFragment;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.SpeechJsonParser;
import com.rendaro.nethospital.util.SpeechRecognizerHelper;
import com.rendaro.nethospital.util.ToastUtil;
import com.rendaro.nethospital.view.ExpandedGridView;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 碎片：创建一个快速问诊视频
 *
 */
@Deprecated
public class ConvenienceAddFragment extends UploadWithPhotoBaseFragment implements View.OnClickListener, PhotoGridAdapter.PhotoActionListener, ClinicCardPicker.ClinicCardSelectListener, RecognizerDialogListener {

    /**
     * 病人
     */
    private Button patientButton;
    /**
     * 科室
     */
    private Button sectionButton;
    /**
     * 内容
     */
    private EditText contentEdit;
    /**
     * 语音按钮
     */
    private Button voiceButton;
    /**
     * 添加图片
     */
    private Button addImageButton;
    /**
     * 图片列表
     */
    private ExpandedGridView imageGrid;
    /**
     * 就诊人ID
     */
    private String patientId;
    /**
     * 科室名
     */
    private String sectionName;

    /**
     * Created in onViewCreated; it opens the patient-card picker, parses photo selection results,
     * and is told to close its dialogs in onPause.
     */
    private ClinicCardPicker photoHelper;

    private long lastClickTime = 0;

    private LinearLayout noticeLayout;
    /**
     * Kept apart from the views so notices passed in before onCreateView are stored and drawn once
     * noticeLayout exists.
     */
    private List<QuickaskNotice> notices;

    private LinearLayout doctorOnDutyLayout;

    /**
     * Set in submit and cleared in onPhotosSelected when validation fails and in
     * onParseHttpResponse, so a second submit while a request is pending is ignored.
     */
    private boolean submitting = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_convenience_add, container, false);
        // The title bar is shown only when the arguments carry a non-empty doctorId.
        updateTitleBar(result);
        doctorOnDutyLayout = (LinearLayout) result.findViewById(R.id.ll_zhiban_doctor);
        patientButton = (Button) result.findViewById(R.id.btn_convenience_add_patient);
        noticeLayout = (LinearLayout) result.findViewById(R.id.ll_fragment_interogation_notice);
        sectionButton = (Button) result.findViewById(R.id.btn_convenience_add_section);
        contentEdit = (EditText) result.findViewById(R.id.et_convenience_add_content);
        addImageButton = (Button) result.findViewById(R.id.btn_convenience_add_addimage);
        imageGrid = (ExpandedGridView) result.findViewById(R.id.layout_convenience_add_grid);
        voiceButton = (Button) result.findViewById(R.id.btn_voice);

        // 初始化控件
        patientButton.setOnClickListener(this);
        sectionButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        doctorOnDutyLayout.setOnClickListener(this);

        // 建议中不需要选择科室
        sectionButton.setVisibility(View.GONE);

        // Draws any notices set before the view was created, plus the fixed network hint row.
        refreshNotices();
        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoHelper = new ClinicCardPicker(getContext(), false);

        // photoItems and adapter are base-class fields; the adapter calls back into this fragment
        // for photo click, add and delete.
        adapter = new PhotoGridAdapter(getContext(), photoItems, R.drawable.ico_shangchuanzhaopian, this);
        imageGrid.setAdapter(adapter);

        // Sets the initial choice between the add button and the grid.
        onPhotosChanged();
    }

    private void updateTitleBar(View result) {
        // getArguments() is dereferenced, so the fragment must be created with an arguments
        // bundle.
        if (hasDoctorId()) {
            result.findViewById(R.id.layout_titlebar_rootlayout).setVisibility(View.VISIBLE);
        } else {
            result.findViewById(R.id.layout_titlebar_rootlayout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPhotosChanged() {
        // The grid is shown only with more than one item; with zero or one item the plain add
        // button is shown instead.
        if (photoItems.size() > 1) {
            addImageButton.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
        } else {
            addImageButton.setVisibility(View.VISIBLE);
            imageGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // photoHelper is assigned in onViewCreated, which runs before onPause.
        photoHelper.dismissAll();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_voice:
                // A new helper is built on every click, with this fragment as the listener that
                // receives onResult and onError.
                SpeechRecognizerHelper speechRecognizerHelper = new SpeechRecognizerHelper(getContext(), this);
                speechRecognizerHelper.requestPermissionAndStart();
                break;

            case R.id.btn_convenience_add_addimage:
                showPhotoChooser();
                break;

            case R.id.btn_convenience_add_patient:
                // 就医人
                photoHelper.startClinicCardFragment((Fragment) this);
                break;

            case R.id.btn_convenience_add_section:
                // 科室
                startActivityForResult(new Intent(getContext(), SectionListActivity.class),
                        2012);
                break;

            case R.id.ll_zhiban_doctor:
            {
                Intent intent = new Intent(getActivity(), DoctorOnDutyActivity.class);
                intent.putExtra("zdDoctor", "3");
                startActivity(intent);
            }
                break;

            case R.id.tv_fragment_convenience_add_submit:
                submit();
                break;

            default:
                break;

        }
    }

    public void submit() {
        // Validation runs before the flag check, so bad input still shows a toast while a
        // submission is pending; the flag then blocks a duplicate upload.
        if (!validateInput() || submitting) {
            return;
        }
        submitting = true;
        new PhotoUploadTask().execute(photoItems);
    }

    @Override
    public void onPhotoClick(int position) {
        // 目前不需要支持点击操作
    }

    @Override
    public void onAddClick() {
        showPhotoChooser();
    }

    @Override
    public void onDeleteClick(int position) {
        photoItems.remove(position);
        adapter.notifyDataSetChanged();
        // The count is 8 minus one less than the item count; for example, 4 items left after
        // deletion give 8 - 3 = 5.
        MenuLabels.keyCount = 8 - (photoItems.size() - 1);
        onPhotosChanged();
    }

    private boolean hasDoctorId() {
        String doctorId = getArguments().getString("doctorId");
        return !TextUtils.isEmpty(doctorId);
    }

    private boolean validateInput() {
        // The checks run in order and stop at the first failure, and each failure shows its own
        // toast.
        if (TextUtils.isEmpty(patientId)) {
            ToastUtil.showToast("请选择就诊人", Toast.LENGTH_SHORT);
            return false;
        }
        String contentString = contentEdit.getEditableText().toString().trim();
        if (TextUtils.isEmpty(contentString)) {
            ToastUtil.showToast("请输入咨询内容", Toast.LENGTH_SHORT);
            return false;
        }       // 限制咨询内容不能少于20
        else if (contentString.length() < 20) {
            ToastUtil.showToast("病情内容至少填写20个字");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results return here before data is read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2012:
                sectionName = data.getStringExtra("sectionName");
                sectionButton.setText(sectionName);
                break;

            case 114:
                // 修改就诊人返回
                patientId = data.getStringExtra("id");
                // Shown as name (sex, age 岁), the same format onClinicCardSelected uses.
                patientButton.setText(String.format("%s（%s，%s岁）", data.getStringExtra("name"),
                        data.getStringExtra("sex"), data.getStringExtra("age")));
                break;

            case 150:
                // Photo selection results go to the picker, with this fragment as the receiver of
                // the saved photos.
                photoHelper.parseSelectResultAndSave(false, requestCode, resultCode, data, this);
                break;
        }
    }

    @Override
    protected void onPhotosSelected(List<String> paths) {
        // Input is checked again because it may have changed since submit; on failure the flag is
        // cleared so the user can retry.
        if (!validateInput()) {
            submitting = false;
            return;
        }
        Map<String, Object> params = new HashMap<>();

        // Missing arguments are sent as empty strings through the getString default.
        params.put("illnessConditionType", getArguments().getString("illnessConditionType", ""));
        params.put("isCured", getArguments().getString("isCured", ""));
        params.put("isSickLeave", getArguments().getString("isSickLeave", ""));
        params.put("id", patientId);
        // The content is sent as typed and untrimmed, although validation counted the trimmed
        // length.
        params.put("askContent", contentEdit.getEditableText().toString());

        // Each existing file is stored under userfile plus its index in paths, so a missing second
        // file leaves keys userfile0 and userfile2 with no userfile1.
        if (paths != null && !paths.isEmpty()) {
            for (int i = 0; i < paths.size(); i++) {
                LogUtil.logInfoWithTag("ConvenienceAddFragment", paths.get(i));
                File file = new File(paths.get(i));
                if (file.exists()) {
                    params.put("userfile" + i, file);
                }
            }
        }

        sendRequest("/api/video_interrogation/addVideoInterrogation", params, this, true);
    }

    @Override
    public void onParseHttpResponse(String responseText) {
        // Cleared before parsing, so a failed response still allows another submit.
        submitting = false;
        dismissProgressDialog();
        HttpRequestResponse response = new BaseRequest().parseResponse(responseText);
        // On a failed result or a null detail nothing more happens and the form stays open.
        if (response.result) {
            ConvenienceDetail detail = new BaseRequest().parseElement(response.data, ConvenienceDetail.class);
            if (detail != null) {
                Intent i = new Intent(getActivity(), VideoPatientDetailActivity.class); //问诊详情
                i.putExtra("interrogationId", detail.getId());
                i.putExtra("image", "");
                i.putExtra("from", 1002);
                // The result is set before finish so the caller of the host activity receives
                // RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
                startActivity(i);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClinicCardSelected(ClinicCard clinicCard) {
        // Uses the same fields as the picker result handled in onActivityResult, formatted the
        // same way.
        patientId = clinicCard.getId();
        patientButton.setText(String.format("%s（%s，%s岁）", clinicCard.getName(), clinicCard.getSexCn(), clinicCard.getAge()));
    }

    @Override
    public void onError(SpeechError error) {
        // 10118：未检测到说话；10204：无法连接网络
        switch (error.getErrorCode()) {
            case 10118:
                // Both known codes only print to standard output; no message reaches the user.
                System.out.println("user don't speak anything");
                break;
            case 10204:
                System.out.println("can't connect to internet");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean arg1) {
        String text = SpeechJsonParser.parseWords(recognizerResult.getResultString());
        // Recognized words are appended to the current text, so several dictations build up in
        // order.
        contentEdit.setText(String.format("%s%s", contentEdit.getText(), text));
    }

    public void setNotices(List<String> hints) {
        // A null or empty list leaves the current notices unchanged.
        if (hints != null && hints.size() > 0) {
            List<QuickaskNotice> list = new ArrayList();
            int len = hints.size();
            for (int i = 0; i < len; i++) {
                QuickaskNotice description = new QuickaskNotice();
                // Every notice passed in gets the same check icon.
                description.setDrawbleResourcesId(R.drawable.ico_gou);
                description.setNotice(hints.get(i));
                list.add(description);
            }
            notices = list;
            refreshNotices();
        }
    }

    private void refreshNotices() {
        // Before onCreateView the layout is null; the list stays stored and is drawn later.
        if (noticeLayout == null) {
            return;
        }
        // Cleared first so repeated calls do not stack duplicate rows.
        noticeLayout.removeAllViews();
        if (notices != null) {
            for (QuickaskNotice item : notices) {
                View itemView = View.inflate(getContext(), R.layout.item_submit_quickask_notice, null);
                TextView noticeLabel = ((TextView) itemView.findViewById(R.id.tv_submit_quickask_notice));
                noticeLabel.setText(item.getNotice());

                ImageView noticeIcon = (ImageView) itemView.findViewById(R.id.iv_submit_quickask_notice);
                noticeIcon.setImageResource(item.getDrawbleResourcesId());

                noticeLayout.addView(itemView);
            }
        }
        // The network hint row is always appended last, even when notices is null.
        View itemView = View.inflate(getContext(), R.layout.item_submit_quickask_notice, null);
        TextView noticeLabel = ((TextView) itemView.findViewById(R.id.tv_submit_quickask_notice));
        noticeLabel.setText("视频问诊推荐使用4G或2M以上的WIFI网络");

        ImageView noticeIcon = (ImageView) itemView.findViewById(R.id.iv_submit_quickask_notice);
        noticeIcon.setImageResource(R.drawable.ico_hongjingtan);

        noticeLayout.addView(itemView);
    }
}
