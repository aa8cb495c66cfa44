/*
 * Runs a form for booking a video consultation. The user picks a patient card, a section and a
 * visit time in other screens, whose results come back through onActivityResult or
 * onClinicCardSelected. The user then types or dictates the case text and attaches photos.
 * Submitting is possible only from the title bar, which is shown only when the arguments carry a
 * doctorId or teamId; a submit click sets submitting and runs PhotoUploadTask. onPhotosSelected
 * validates again, builds the request map of patient, time, text, argument flags and files, and
 * posts it. onParseHttpResponse clears submitting and, on success, opens the detail screen and
 * finishes the host activity.
 */
package com.rendaro.nethospital.fragment.quickinterrogation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.rendaro.nethospital.activity.VideoPatientDetailActivity;
import com.rendaro.nethospital.activity.finddoctor.SectionListActivity;
import com.rendaro.nethospital.activity.netconsult.SettingVisitDoctorActivity;
import com.rendaro.nethospital.adapter.PhotoGridAdapter;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.QuickaskNotice;
import com.rendaro.nethospital.data.VideoInterrogationDetail;
import com.rendaro.nethospital.fragment.UploadWithPhotoBaseFragment;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.helper.DateTimePickerHelper;
import com.rendaro.nethospital.label.MenuLabels;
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

@Deprecated
public class VideoAddFragment extends UploadWithPhotoBaseFragment implements View.OnClickListener, PhotoGridAdapter.PhotoActionListener,
        ClinicCardPicker.ClinicCardSelectListener, RecognizerDialogListener {

    private ClinicCardPicker patientPicker;
    private DateTimePickerHelper consultHelper;
    /**
     * Set by either patient-picking path; validateInput refuses to submit while it is empty.
     */
    private String patientId;
    /**
     * Lazily read from the arguments by hasTeamId; it stays null when the argument is absent, so
     * it is re-read on each check.
     */
    private String teamId;
    /**
     * Lazily read by hasDoctorId with a default of "", so after the first check it is never null
     * again.
     */
    private String doctorId;
    private String sectionId;
    private String sectionName;
    /**
     * Stamped from a Handler post after each resume; a title-bar submit within 1000 ms of that
     * stamp is ignored.
     */
    private long lastClickTime = 0;
    /**
     * Date and time range are filled together from the 1009 result and joined with a space as
     * seeDoctorTime.
     */
    private String visitDate;
    private String visitTimeRange;
    private String visitTime = "";
    /**
     * Index and position come from the time screen's result and are sent back on the next visit,
     * so that screen receives the previous choice.
     */
    private int visitIndex;
    private int visitPosition;
    /**
     * Blocks repeated submits from the first click until onParseHttpResponse or a failed
     * revalidation clears it.
     */
    private boolean submitting = false;

    private Button patientButton;
    private Button sectionButton;
    private Button timeButton;
    private EditText contentEdit;
    private Button addImageButton;
    private ExpandedGridView imageGrid;
    private Button voiceButton;
    private List<QuickaskNotice> notices;
    private LinearLayout noticeContainer;
    private StringBuffer textBuffer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupTitleBar runs before the arguments' title is applied, and it reads the doctorId and
        // teamId arguments through the has... checks, so the arguments must be set before the view
        // is built.
        View view = inflater.inflate(R.layout.fragment_video_add, container, false);
        setupTitleBar(view);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title_bar_title);
        patientButton = (Button) view.findViewById(R.id.btn_video_add_patient);
        sectionButton = (Button) view.findViewById(R.id.btn_video_add_section);
        timeButton = (Button) view.findViewById(R.id.btn_video_add_time);
        contentEdit = (EditText) view.findViewById(R.id.et_video_add_content);
        addImageButton = (Button) view.findViewById(R.id.btn_video_add_addimage);
        imageGrid = (ExpandedGridView) view.findViewById(R.id.layout_video_add_grid);
        voiceButton = (Button) view.findViewById(R.id.btn_voice);
        noticeContainer = (LinearLayout) view.findViewById(R.id.ll_fragment_interogation_notice);
        patientButton.setOnClickListener(this);
        sectionButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        titleView.setText(getArguments().getString("title"));
        // Notices handed to setNotices before the view existed were stored but not drawn, because
        // the container was null then; this call draws them now.
        refreshNotices();
        return view;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        patientPicker = new ClinicCardPicker(getContext(), false);
        consultHelper = new DateTimePickerHelper(getContext());
        // photoItems and adapter come from the base class; the drawable is given to the adapter
        // for its add cell.
        this.adapter = new PhotoGridAdapter(getContext(), photoItems, R.drawable.ico_shangchuanzhaopian, this);
        imageGrid.setAdapter(adapter);
        // Applies the initial visibility of the add button versus the grid before any photo is
        // chosen.
        onPhotosChanged();
        textBuffer = new StringBuffer();
    }

    private void setupTitleBar(View v) {
        // Without a doctor or a team the bar, including its submit button, is hidden, so the form
        // cannot be submitted from this fragment.
        if (hasDoctorId() || hasTeamId()) {
            v.findViewById(R.id.layout_titlebar_rootlayout).setVisibility(View.VISIBLE);
            ImageView backButton = (ImageView) v.findViewById(R.id.iv_title_bar_left);
            Button submitButton = (Button) v.findViewById(R.id.btn_title_bar_right);
            backButton.setOnClickListener(this);
            submitButton.setText("提交");
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setClickable(true);
            submitButton.setOnClickListener(this);
        } else {
            v.findViewById(R.id.layout_titlebar_rootlayout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPhotosChanged() {
        // The grid replaces the add button only when the list holds more than one entry; with zero
        // or one entry the add button shows instead.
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
        // Closes any dialogs the picker has open, so none outlive the paused screen.
        patientPicker.dismissAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the stamp until queued main-thread work has run, so the one-second click
        // guard starts after the resume settles.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                lastClickTime = System.currentTimeMillis();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                getActivity().finish();
                break;
            case R.id.btn_voice:
                // A new helper is made for each tap, with this fragment as its
                // RecognizerDialogListener, so results arrive in onResult and onError.
                SpeechRecognizerHelper helper = new SpeechRecognizerHelper(getContext(), this);
                helper.requestPermissionAndStart();
                break;
            case R.id.btn_title_bar_right:
                long currentTime = System.currentTimeMillis();
                // ignore clicks within one second after resuming and while a submission is running
                if (currentTime - lastClickTime >= 1000L && validateInput()
                        && !submitting) {
                    // Set before the upload starts, so a second tap during the upload fails the
                    // !submitting check.
                    submitting = true;
                    new PhotoUploadTask().execute(photoItems);
                }
                break;
            case R.id.btn_video_add_addimage:
                showPhotoChooser();
                break;
            case R.id.btn_video_add_patient:
                patientPicker.startClinicCardFragment(this);
                break;
            case R.id.btn_video_add_section:
                Intent intent1 = new Intent(getContext(), SectionListActivity.class);
                // Request code 2012 is matched in onActivityResult to read sectionId and
                // sectionName.
                startActivityForResult(intent1, 2012);
                break;
            case R.id.btn_video_add_time:
                Intent intent = new Intent(getContext(), SettingVisitDoctorActivity.class);
                // Passes the last chosen index, position and button text, so the time screen gets
                // the current selection back.
                intent.putExtra("from", 3006);
                if(hasDoctorId()) {
                    intent.putExtra("doctorId", doctorId);
                }
                if(hasTeamId()) {
                    intent.putExtra("teamId", teamId);
                }
                intent.putExtra("index", visitIndex);
                intent.putExtra("position", visitPosition);
                intent.putExtra("btnText", timeButton.getText());
                // Request code 1009 is matched in onActivityResult, which reads time, date,
                // timelast, index and position.
                startActivityForResult(intent, 1009);
                break;
        }
    }

    @Override
    public void onPhotoClick(int position) {

    }

    @Override
    public void onAddClick() {
        showPhotoChooser();
    }

    @Override
    public void onDeleteClick(int position) {
        photoItems.remove(position);
        // One list entry is not counted as a photo. For example, five entries before a delete
        // leave four, so 3 photos remain and keyCount becomes 8 - 3 = 5.
        int remainedPhotoNum = photoItems.size() - 1;
        adapter.notifyDataSetChanged();
        MenuLabels.keyCount = 8 - remainedPhotoNum;
        onPhotosChanged();
    }

    private boolean hasDoctorId() {
        if (doctorId == null) {
            // The "" default makes the field non-null, so the arguments are read only once.
            doctorId = getArguments().getString("doctorId", "");
        }
        return !TextUtils.isEmpty(doctorId);
    }

    private boolean hasTeamId() {
        if (teamId == null) {
            teamId = getArguments().getString("teamId");
        }
        return !TextUtils.isEmpty(teamId);
    }

    /**
     * Checks run in order (patient, then date and range, then text), and only the first failure is
     * toasted.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(patientId)) {
            ToastUtil.showToast("请选择就诊人", Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(visitDate) || TextUtils.isEmpty(visitTimeRange)) {
            ToastUtil.showToast("请选择预约时间", Toast.LENGTH_SHORT);
            return false;
        }
        // Length is measured after trimming: "  short text  " counts 10 characters and is
        // rejected, since at least 20 are required.
        String summary = contentEdit.getEditableText().toString().trim();
        if (TextUtils.isEmpty(summary)) {
            ToastUtil.showToast("请输入咨询内容", Toast.LENGTH_SHORT);
            return false;
        } else if (summary.length() < 20) {
            ToastUtil.showToast("病情内容至少填写20个字");
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int id, int code, Intent data) {
        super.onActivityResult(id, code, data);
        // Any result other than RESULT_OK is ignored, so cancelling a picker keeps the previous
        // choice.
        if (code == Activity.RESULT_OK) {
            switch (id) {
                case 114:
                    patientId = data.getStringExtra("id");
                    // The label shows the name, then sex and age in full-width parentheses, taken
                    // from the returned extras.
                    patientButton.setText(String.format("%s（%s，%s岁）", data.getStringExtra("name"), data.getStringExtra("sex"), data.getStringExtra("age")));
                    break;
                case 1009:
                    visitTime = data.getStringExtra("time");
                    visitDate = data.getStringExtra("date");
                    visitTimeRange = data.getStringExtra("timelast");
                    visitIndex = data.getIntExtra("index", 0);
                    visitPosition = data.getIntExtra("position", 0);
                    timeButton.setText(visitTime);
                    break;
                case 150:
                    // Code 150 is handed back to the picker, which reports the chosen card through
                    // onClinicCardSelected.
                    patientPicker.parseSelectResultAndSave(false, id, code, data,this);
                    break;
                case 2012:
                    sectionId = data.getStringExtra("sectionId");
                    sectionName = data.getStringExtra("sectionName");
                    sectionButton.setText(sectionName);
                    break;
            }
        }
    }

    @Override
    protected void onPhotosSelected(List<String> photoPaths) {
        // Validation is repeated because fields may have changed since the click; clearing
        // submitting lets the user submit again.
        if (!validateInput()) {
            submitting = false;
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("illnessConditionType", getArguments().getString("illnessConditionType", ""));
        map.put("isCured", getArguments().getString("isCured", ""));
        map.put("isSickLeave", getArguments().getString("isSickLeave", ""));
        map.put("id", patientId);
        // For example, date "D" and range "R" are sent as "D R".
        map.put("seeDoctorTime", visitDate + " " + visitTimeRange);
        // The text is sent untrimmed, even though validation measured the trimmed length.
        map.put("askContent", contentEdit.getEditableText().toString());
        if (photoPaths != null && !photoPaths.isEmpty()) {
            for (int i = 0; i < photoPaths.size(); i++) {
                LogUtil.logInfoWithTag("VideoAddFragment", photoPaths.get(i));
                File file = new File(photoPaths.get(i));
                // Missing files are skipped but keep their list index, so with paths p0, p1, p2
                // where p1 is gone, the keys are userfile0 and userfile2.
                if (file.exists()) {
                    map.put("userfile" + i, file);
                }
            }
        }
        if (hasTeamId()) {
            // Prepending "" turns the id into a String value in the map.
            map.put("teamId", "" + teamId);
        }
        if (hasDoctorId()) {
            map.put("doctorId", "" + doctorId);
        }
        // The fragment itself is passed as the third argument of sendRequest.
        sendRequest("/api/video_interrogation/addVideoInterrogation", map, this);
    }

    @Override
    public void onParseHttpResponse(String json) {
        // Cleared before the result is checked, so a failed response also unlocks the submit
        // button.
        submitting = false;
        dismissProgressDialog();
        HttpRequestResponse httpRequestResponse = new BaseRequest().parseResponse(json);
        if (httpRequestResponse.result) {
            VideoInterrogationDetail videoInterrogationDetail = new BaseRequest().parseElement(httpRequestResponse.data, VideoInterrogationDetail.class);
            Intent intent = new Intent(getActivity(), VideoPatientDetailActivity.class);
            intent.putExtra("interrogationId", videoInterrogationDetail.getId());
            intent.putExtra("image", "");
            intent.putExtra("from", 1001);
            // RESULT_OK goes to whoever started the host activity before that activity closes; the
            // new detail screen receives interrogationId and from=1001.
            getActivity().setResult(Activity.RESULT_OK);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onClinicCardSelected(ClinicCard clinicCard) {
        patientId = clinicCard.getId();
        patientButton.setText(String.format("%s（%s，%s岁）", clinicCard.getName(), clinicCard.getSexCn(), clinicCard.getAge()));
    }

    @Override
    public void onError(SpeechError error) {
        // Only these two codes are printed; every other error code is ignored.
        switch (error.getErrorCode()) {
            case 10118:
                System.out.println("user don't speak anything");
                break;
            case 10204:// 网络连接不稳定
                System.out.println("can't connect to internet");
                break;
        }
    }

    @Override
    public void onResult(RecognizerResult results, boolean isLast) {
        String json = results.getResultString();
        String text = SpeechJsonParser.parseWords(json);
        // Each result is appended to whatever is already in the field, so dictated words add to
        // typed text instead of replacing it.
        contentEdit.setText(String.format("%s%s", contentEdit.getText(), text));
    }

    public void setNotices(List<String> notices) {
        // A null or empty list is ignored and the previous notices stay on screen.
        if (notices != null && notices.size() > 0) {
            List<QuickaskNotice> noticeList = new ArrayList<>();
            int count = notices.size();
            for (int i = 0; i < count; i++) {
                QuickaskNotice quickaskNotice = new QuickaskNotice();
                // Each notice row uses the same icon; only the text comes from the list.
                quickaskNotice.setDrawbleResourcesId(R.drawable.ico_gou);
                quickaskNotice.setNotice(notices.get(i));
                noticeList.add(quickaskNotice);
            }
            this.notices = noticeList;
            refreshNotices();
        }
    }

    private void refreshNotices() {
        if (noticeContainer == null) {
            return;
        }
        // Clearing first keeps repeated refreshes from duplicating rows.
        noticeContainer.removeAllViews();
        if (notices == null) {
            return;
        }
        for (QuickaskNotice notice : notices) {
            View layout = View.inflate(getContext(), R.layout.item_submit_quickask_notice, null);
            ((TextView) layout.findViewById(R.id.tv_submit_quickask_notice)).setText(notice.getNotice());
            ((ImageView) layout.findViewById(R.id.iv_submit_quickask_notice)).setImageResource(notice.getDrawbleResourcesId
                    ());
            noticeContainer.addView(layout);
        }
    }
}
