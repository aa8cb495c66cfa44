/*
 * Collects a consultation request in steps. The user picks a patient from clinic cards, types a
 * symptom description and treatment status on NetConsultDescribeActivity, chooses a symptom
 * duration from a server list, and may add photos. Each text field round-trips through
 * startActivityForResult with its own request code (1000, 1001), and onActivityResult stores the
 * value and shows a short preview. goToNext checks the fields in a fixed order, then hands
 * everything, including the photo list and any question typed earlier, to NetCousultNextActivity
 * under request code 1002. MenuLabels.keyCount holds how many more photos may be added, out of
 * eight.
 */
package com.rendaro.nethospital.activity.netconsult;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.UploadWithPhotoBaseActivity;
import com.rendaro.nethospital.adapter.PhotoGridAdapter;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.InterrogationAddTime;
import com.rendaro.nethospital.data.PhotoSelectModel;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.item.LocalPhotoItem;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ToastUtil;
import com.rendaro.nethospital.view.ExpandedGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络问诊界面
 */
@Deprecated
public class NetConsultActivity extends UploadWithPhotoBaseActivity implements View.OnClickListener, PhotoGridAdapter.PhotoActionListener, ClinicCardPicker.ClinicCardSelectListener {
    private RelativeLayout chooseNameLayout, describeLayout, timeLayout, conditionLayout, addBigLayout; //选择就诊人布局、症状描述布局、症状开始时间、就诊情况、添加照片布局
    private TextView visitNameView, timeView, describeView, conditionView, nextButton; //就诊人姓名、症状开始时间、症状描述、就诊情况、下一步按钮
    /**
     * Holds the whole chosen entry: its value is what timeView shows, and its key is what goToNext
     * sends as addTime.
     */
    private InterrogationAddTime selectedAddTime; //症状持续时间
    private ExpandedGridView photoGrid; //添加的照片列表
    private Dialog loadingDialog, addTimeDialog; //加载框及症状持续时间选择框
    private ClinicCardPicker photoHelper;
    /**
     * Filled only from PhotoSelectModel results under request code 1003. It is separate from
     * photos, which is the list the grid shows.
     */
    private ArrayList<LocalPhotoItem> photos2 = new ArrayList<>();
    /**
     * Set in onCreate so that NetCousultNextActivity can finish this screen once a consultation is
     * submitted.
     */
    public static NetConsultActivity instance = null;
    private String patientId; // -> id；
    private String symptomDescribe; // -> symptomDescribe；症状描述
    private String condition;  //-> conditions；病情情况
    private String doctorId;  //获取上一个界面传入的医生Id
    private String orderId;  //获取上一个界面传入的订单Id
    /**
     * The question text returned by NetCousultNextActivity's back arrow. It is passed back as
     * "text" when that screen is opened again, so the user's input is kept.
     */
    private String askContent;
    private int photoCount2,baseCount;  //用于计数用户选择的图片

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_netcousult);
        instance = this;
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because it uses photoGrid, nextButton and the layouts that
        // initViews assigns.
        onUploadCleared();
    }

    @Override
    protected void onUploadCleared() {
        photoHelper = new ClinicCardPicker(this, false);
        /**用户选择的图片的数量(能够上传的数量)*/
        MenuLabels.keyCount=8;
        // The list starts with one empty LocalPhotoItem for the add button. This is why visibility
        // checks use size > 1 and keyCount subtracts one elsewhere.
        photos = new ArrayList<>();
        photos.add(new LocalPhotoItem());
        photoAdapter = new PhotoGridAdapter(this, photos, R.drawable.globle_btn_add_botton, this);
        photoGrid.setAdapter(photoAdapter);
        // Only the empty first item exists at this point, so this shows the large add area and
        // hides the grid.
        onPhotoListUpdated();

        nextButton.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        describeLayout.setOnClickListener(this);
        conditionLayout.setOnClickListener(this);
        addBigLayout.setOnClickListener(this);
        //接收doctorId
        doctorId = getIntent().getStringExtra("doctorId");
        // doctorId and orderId come from the launching intent. In this class they are only logged
        // and forwarded to the next screen, and either may be null.
        orderId = getIntent().getStringExtra("orderId");
        LogUtil.logInfoWithTag(getClass().getSimpleName(), "doctorId is " + doctorId);
    }

    @Override
    protected void initViews() {
        setTitleText(getResources().getString(R.string.netconsult_title_netconsult));
        setBackButtonVisible(true);

        chooseNameLayout = (RelativeLayout) findViewById(R.id.rl_choosename);
        chooseNameLayout.setOnClickListener(this);
        visitNameView = (TextView) findViewById(R.id.tv_visitname);
        photoGrid = (ExpandedGridView) findViewById(R.id.layout_interrogationadd_grid);
        describeLayout = (RelativeLayout) findViewById(R.id.rl_netcousult_describe);
        timeLayout = (RelativeLayout) findViewById(R.id.rl_netcousult_time);
        addBigLayout = (RelativeLayout) findViewById(R.id.rl_interrogationadd_add_big);
        conditionLayout = (RelativeLayout) findViewById(R.id.rl_netcousult_condition);

        nextButton = (TextView) findViewById(R.id.tv_netcousult_nextbutton);

        timeView = (TextView) findViewById(R.id.tv_netcousult_time);
        describeView = (TextView) findViewById(R.id.tv_netcousult_describe);
        conditionView = (TextView) findViewById(R.id.tv_netcousult_condition);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_choosename:
                // The picker reports back through onClinicCardSelected, which sets patientId and
                // the shown name.
                photoHelper.loadAndShowClinicCards(this);
                break;
            case R.id.rl_netcousult_describe:
                //病情描述
                Intent describeIntent = new Intent(this, NetConsultDescribeActivity.class);
                // The current text is passed in so the editor opens prefilled. The "from" value
                // 2000 selects the symptom-description title there.
                if (!TextUtils.isEmpty(symptomDescribe)) {
                    describeIntent.putExtra("describe", symptomDescribe);
                }
                describeIntent.putExtra("hint", "请描述您的症状");
                //修改界面标题
                describeIntent.putExtra("from", 2000);
                // The result comes back in onActivityResult under case 1000.
                startActivityForResult(describeIntent, 1000);
                break;
            case R.id.rl_netcousult_time:
                loadAddTimes();
                break;
            case R.id.rl_interrogationadd_add_big:
                showPhotoPicker();
                break;
            case R.id.rl_netcousult_condition:
                //就诊情况
                Intent conditionIntent = new Intent(this, NetConsultDescribeActivity.class);
                // Uses the same editor screen as the description, told apart by "from" 2001 and
                // request code 1001.
                if (!TextUtils.isEmpty(condition)) {
                    conditionIntent.putExtra("describe", condition);
                }
                conditionIntent.putExtra("hint", "请填写您到医院就诊时的诊断及治疗情况，如未就诊可填无");
                //修改界面标题
                conditionIntent.putExtra("from", 2001);
                startActivityForResult(conditionIntent, 1001);
                break;
            case R.id.tv_netcousult_nextbutton:
                goToNext();
                break;
            default:
                break;
        }
    }

    public void loadAddTimes() {
        // A loading dialog is shown for the request, and the listener below dismisses it whatever
        // the reply.
        loadingDialog = new AlertDialog.Builder(this, R.style.DialogTheme).create();
        loadingDialog.show();
        loadingDialog.setContentView(R.layout.dialog);

        List<HttpParseListener> list = new ArrayList<>();
        list.add(new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                loadingDialog.dismiss();
                HttpRequestResponse resp = new BaseRequest().parseResponse(response);
                // A failed request, or a null or empty list, only closes the loading dialog and
                // opens no picker.
                if (resp.result && resp.data != null) {
                    JsonArray result = resp.data.getAsJsonArray();
                    if (result != null) {
                        List<InterrogationAddTime> addTimes = new BaseRequest().parseElement(result,
                                new TypeToken<List<InterrogationAddTime>>() {
                                }.getType());
                        if (addTimes != null && !addTimes.isEmpty()) {
                            showAddTimeDialog(addTimes);
                        }
                    }
                }
            }
        });
        // No parameters are sent; the single listener in list handles the reply.
        new BaseRequest().requestForm("/api/interrogation/addTime", null, list);
    }

    public void showAddTimeDialog(final List<InterrogationAddTime> addTimes) {
        if (addTimes != null) {
            // Item labels come from each entry's value, and the index the user taps maps straight
            // back into addTimes.
            String[] items = new String[addTimes.size()];
            for (int i = 0; i < addTimes.size(); i++) {
                items[i] = addTimes.get(i).getValue();
            }
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Keeps the entry itself, not just its text, so that goToNext can read its
                    // key.
                    selectedAddTime = addTimes.get(which);
                    timeView.setText(selectedAddTime.getValue());
                }
            };
            addTimeDialog = new AlertDialog.Builder(this)
                    .setItems(items, listener).create();
            addTimeDialog.setTitle("选择症状持续时间");
            addTimeDialog.show();
        }
    }

    private void goToNext() {
        Intent nextIntent = new Intent(this, NetCousultNextActivity.class);
        Bundle bundle = new Bundle();
        //id  就诊人
        if (TextUtils.isEmpty(patientId)) {
            ToastUtil.showToast("请选择就诊人", Toast.LENGTH_SHORT);
            return;

        } else {
            bundle.putString("patientId", patientId);
            bundle.putString("doctorId", doctorId);
            bundle.putString("orderId", orderId);
        }

        //症状描述
        if (TextUtils.isEmpty(symptomDescribe)) {
            ToastUtil.showToast("请写清症状描述", Toast.LENGTH_SHORT);
            return;
        } else {
            bundle.putString("symptomDescribe", symptomDescribe);
            //需要检查报告
            bundle.putString("checkReport", "");
            //病情情况
            if (TextUtils.isEmpty(condition)) {
                ToastUtil.showToast("请写清病情情况", Toast.LENGTH_SHORT);
                return;
            } else {
                bundle.putString("condition", condition);
                //症状开始时间
                if (TextUtils.isEmpty(timeView.getText().toString())) {
                    ToastUtil.showToast("请选择症状开始时间", Toast.LENGTH_SHORT);
                    return;
                } else {
                    bundle.putString("addTime", selectedAddTime.getKey());
                }
            }
        }

        if (photos != null && photos.size() > 0) {
            // The list is handed over with its empty first item. The next screen treats a list of
            // one entry as having no photos.
            bundle.putParcelableArrayList("photo", (ArrayList) photos);
        }

        // Carries the question typed on an earlier visit, so the next screen opens with it.
        nextIntent.putExtra("text", askContent);
        nextIntent.putExtras(bundle);
        startActivityForResult(nextIntent, 1002);

    }

    /**
     * 重写的方法   在选择图片后获取图片的路径的操作
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 113:
                // For request code 113 the photo list has changed, so the grid is redrawn and the
                // add-area visibility worked out again.
                photoAdapter.notifyDataSetChanged();
                onPhotoListUpdated();
                break;
            case 1000:  //病情描述
                if (RESULT_OK == resultCode) {
                    symptomDescribe = data.getExtras().getString("describe");
                    // Long text is shortened only for display; the full string stays in
                    // symptomDescribe. For example, "headache since Monday" shows as "heada...".
                    if (!TextUtils.isEmpty(symptomDescribe) && symptomDescribe.length() > 5) {
                        describeView.setText(symptomDescribe.substring(0, 5) + "...");
                    } else {
                        describeView.setText(symptomDescribe);
                    }
                }
                break;
            case 1001://病情情况
                if (RESULT_OK == resultCode) {
                    condition = data.getExtras().getString("describe");
                    if (!TextUtils.isEmpty(condition) && condition.length() > 5) {
                        conditionView.setText(condition.substring(0, 5) + "...");
                    } else {
                        conditionView.setText(condition);
                    }
                }
                break;
            case 1002:  //询问事项
                if (RESULT_OK == resultCode) {
                    if (data != null) {
                        askContent = data.getStringExtra("text");
                        // A missing "text" extra becomes "", so the next screen gets an empty
                        // string rather than null.
                        if (askContent == null) {
                            askContent = "";

                        }
                    }
                }
                break;
            case 1003:
                if(RESULT_OK == resultCode){
                    LogUtil.logError(""+PhotoSelectModel.getInstance().getSelectPhotoList().size());
                    // Adds the selection to photos2, not to photos, so the grid does not change
                    // here. keyCount drops by the total picked: 3 photos leave 5.
                    photos2.addAll(PhotoSelectModel.getInstance().getSelectPhotoList());
                    photoCount2 = baseCount + photos2.size();
                    LogUtil.logError("photoCount=" + photoCount2);
                    MenuLabels.keyCount = 8 - photos2.size();
                }
                break;
        }
    }

    @Override
    public void onClinicCardSelected(ClinicCard card) {
        patientId = card.getId();
        visitNameView.setText(card.getName());
    }

    @Override
    protected void onPhotosProcessed(List<String> paths) {
    }

    @Override
    protected void onPhotoListUpdated() {
        // More than one entry means at least one real photo besides the empty first item, so the
        // grid replaces the large add area.
        if (photos.size() > 1) {
            addBigLayout.setVisibility(View.GONE);
            photoGrid.setVisibility(View.VISIBLE);
        } else {
            addBigLayout.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPhotoClick(int position) {
    }

    @Override
    public void onAddClick() {
        showPhotoPicker();
    }

    @Override
    public void onDeleteClick(int position) {
        // Removes by adapter position, which indexes photos directly.
        photos.remove(position);
        photoAdapter.notifyDataSetChanged();

        // Subtracts one for the empty first item. With that item and two photos left, size is 3,
        // so keyCount becomes 8 - 2 = 6.
        MenuLabels.keyCount = 8 - (photos.size() - 1);

        onPhotoListUpdated();
    }

    /** The date picker of the consult screens and the health log (a DatePickerDialog under this screen's name). */
    public static class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
            super(context, listener, year, month, day);
        }
    }
}
