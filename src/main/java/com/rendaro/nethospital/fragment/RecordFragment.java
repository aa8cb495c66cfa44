/*
 * Shows the signed-in user's consultation and report categories as a two-column grid and opens the
 * matching list screen when one is tapped. The list is fetched from
 * /api/common/getConsultReportList on every resume, and the title comes from the help-words
 * service. Response data is parsed into Record objects and copied into a single list that the
 * fragment and RecordAdapter share, so the grid updates without the adapter being replaced. The
 * adapter puts one spacer header before the records, so adapter position p shows records.get(p -
 * 1). A loading flag keeps a second request from starting while one is still pending.
 */
package com.rendaro.nethospital.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.EMRListActivity;
import com.rendaro.nethospital.activity.ElectronicPrescribingListActivity;
import com.rendaro.nethospital.activity.InterrogationListActivity;
import com.rendaro.nethospital.activity.ReportListActivity;
import com.rendaro.nethospital.activity.VideoInterrogationListActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.InterviewRecord;
import com.rendaro.nethospital.data.UserCenter;
import com.rendaro.nethospital.helper.DensityUtil;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.ResponseCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我们问诊记录模块
 */
public class RecordFragment extends BaseFragment implements ResponseCallback
{
    /**
     * Cached across onCreateView calls so the layout is inflated, and initViews run, only once per
     * fragment instance.
     */
    private View rootView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private GridLayoutManager layoutManager;
    private UserCenter userCenter = new UserCenter();

    /**
     * Shared by reference with RecordAdapter; it must be updated in place (clear/addAll), never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<Record> records = new ArrayList<>();
    /**
     * Set true when a request is sent and cleared only in onResponse2, so repeated onResume or
     * retry taps cannot queue parallel requests.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_my_consult_record, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    protected void initViews(View rootView)
    {
        titleView = (TextView) rootView.findViewById(R.id.tv_title_bar_title);
        ImageView backView = (ImageView) rootView.findViewById(R.id.iv_title_bar_left);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finishActivity();
            }
        });

        // The back arrow is shown by default; passing hideBackButton=true in the arguments removes
        // it, for example when the fragment is hosted without a screen to return to.
        Bundle args = getArguments();
        if (args != null) {
            if (args.getBoolean("hideBackButton")) {
                rootView.findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
            }
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_my_consult_record);
        // Two spans: the header at position 0 takes both, and each record takes one, so positions
        // 1 and 2 share the first row, 3 and 4 the second, and so on.
        layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // header为全行
                return position == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RecordAdapter(getContext(), records, createClickListener());
        recyclerView.setAdapter(adapter);

        // 标题加载
        loadTitle();
    }

    private RecordClickListener createClickListener()
    {
        // Dispatches on the record's reportType. A type not listed here matches no case, so
        // tapping that tile does nothing.
        return new RecordClickListener()
        {
            @Override
            public void onRecordClick(@NonNull Record record)
            {
                switch (record.getType()) {
                    case Record.TYPE_QUICK: {               // 快速问诊
                        // For both consultation types the record's title is passed as the id
                        // argument; the two cases differ only in the type string, "3" here and "2"
                        // below.
                        String id = record.getTitle();
                        String type = "3";
                        InterrogationListActivity.start(getContext(), type, id);
                        break;
                    }
                    case Record.TYPE_INTERROGATION: {       // 专家咨询
                        String id = record.getTitle();
                        String type = "2";
                        InterrogationListActivity.start(getContext(), type, id);
                        break;
                    }
                    case Record.TYPE_VIDEO: {               // 视频咨询
                        Intent intent = new Intent(MyApplication.getAppContext(), VideoInterrogationListActivity.class);
                        intent.putExtra("type", "2");
                        intent.putExtra("title", record.getTitle());
                        startActivity(intent);
                        break;
                    }
                    case Record.TYPE_MEDICAL_EXAMINATION: {   // 体检报告
                        // The three report types all open ReportListActivity and are told apart
                        // only by the from extra: 102 here, 101 for inspection and 100 for assay
                        // reports.
                        Intent mIntent = new Intent(MyApplication.getAppContext(), ReportListActivity.class);
                        mIntent.putExtra("title", record.getTitle());
                        int from = 102;
                        mIntent.putExtra("from", from);
                        startActivity(mIntent);
                        break;
                    }
                    case Record.TYPE_CHECK: {           // 检查报告
                        Intent mIntent = new Intent(MyApplication.getAppContext(), ReportListActivity.class);
                        mIntent.putExtra("title", record.getTitle());
                        int from = 101;
                        mIntent.putExtra("from", from);
                        startActivity(mIntent);
                        break;
                    }
                    case Record.TYPE_ASSAY: {           // 化验报告
                        Intent mIntent = new Intent(MyApplication.getAppContext(), ReportListActivity.class);
                        mIntent.putExtra("title", record.getTitle());
                        int from = 100;
                        mIntent.putExtra("from", from);
                        startActivity(mIntent);
                        break;
                    }
                    case Record.TYPE_EMR: {                 // 电子病历
                        Intent intent = new Intent(MyApplication.getAppContext(), EMRListActivity.class);
                        intent.putExtra("title", record.getTitle());
                        startActivity(intent);
                        break;
                    }
                    case Record.TYPE_PRESCRIPTION: {        // 电子处方
                        Intent intent = new Intent(MyApplication.getAppContext(), ElectronicPrescribingListActivity.class);
                        intent.putExtra("title", record.getTitle());
                        startActivity(intent);
                        break;
                    }
                }
            }
        };
    }

    /**
     * 加载标题
     */
    private void loadTitle()
    {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback()
        {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService service)
            {
                // Replaces the default UserCenter with the one from the loaded service. The title
                // text is changed only when the service provides a non-empty one, otherwise the
                // layout's own title stays.
                userCenter = service.getUserCenter();
                InterviewRecord interviewRecord = userCenter.getInterviewRecord();
                if (!TextUtils.isEmpty(interviewRecord.getTitle())) {
                    titleView.setText(interviewRecord.getTitle());
                }
            }
        });
    }

    /**
     * 加载记录
     */
    private void loadRecords()
    {
        if (!loading) {
            loading = true;
            sendStringRequest("/api/common/getConsultReportList", null, this, true);
        }
    }

    @Override
    public void onResponse2(@NonNull HttpRequestResponse response)
    {
        dismissProgressDialog();

        loading = false;
        if (response.result && response.data != null) {
            // The anonymous TypeToken subclass keeps the generic type List<Record>, which erasure
            // would otherwise lose, so the parser can build Record elements.
            Type recordsType = new TypeToken<List<Record>>()
            {
            }.getType();
            // This local list shadows the field, which is why the copy below goes through
            // this.records.
            List<RecordFragment.Record> records = (List<RecordFragment.Record>) new BaseRequest().parseElement(response.data, recordsType);
            // An empty or missing list is handled like a failure: the retry hook is installed and
            // the records already shown are kept.
            if (records == null || records.isEmpty()) {
                showRetry();
            } else {
                this.records.clear();
                this.records.addAll(records);
                adapter.notifyDataSetChanged();
            }
        } else { // fail
            showRetry();
        }
    }

    private void showRetry()
    {
        // Retry is wired through the host activity's reload page: tapping it calls loadRecords,
        // which the loading flag still guards.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadRecords();
            }
        };
        setTitleBarListener(listener);
    }

    /**
     * Fetches again every time the fragment resumes, so counts stay current after the user returns
     * from a detail list.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        loadRecords();
    }

    /**
     * Callback the adapter uses to report a tapped tile back to the fragment, which owns
     * navigation.
     */
    interface RecordClickListener
    {
        void onRecordClick(@NonNull Record record);
    }

    /**
     * Grid adapter with one header view type (0) at position 0 and one record view type (1) at
     * every other position. It only reads the list it is given; the fragment owns and refills it.
     */
    static class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        @NonNull
        private final Context context;
        @NonNull
        private final List<Record> records;
        private final RecordClickListener listener;

        RecordAdapter(@NonNull Context context, @NonNull List<Record> records, RecordClickListener listener)
        {
            this.context = context;
            this.records = records;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecordAdapter.ViewHolder viewHolder = null;
            // The header is a plain full-width view 15dp tall that only adds spacing above the
            // grid. getItemViewType returns only 0 or 1, so viewHolder is always assigned.
            if (viewType == 0) { //Header类型
                View view = new View(parent.getContext());
                int height = (int) DensityUtil.dpToPx(parent.getContext(), 15.0f);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                view.setLayoutParams(params);
                viewHolder = new RecordAdapter.HeaderViewHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_record, parent, false);
                viewHolder = new RecordAdapter.ViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // The header holder also passes this cast because HeaderViewHolder extends ViewHolder;
            // bindItem then returns early for position 0.
            bindItem(((ViewHolder) holder), position);
        }

        /**
         * 根据item的位置返回不同的type
         *
         * @param position
         *
         * @return 0：表示Header；1：表示Content
         */
        @Override
        public int getItemViewType(int position)
        {
            return position == 0 ? 0 : 1;
        }

        public void bindItem(RecordAdapter.ViewHolder holder, int position)
        {
            if (position <= 0) {
                return;
            }
            // Shifts for the header: adapter position 1 maps to records.get(0).
            Record record = records.get(position - 1);
            loadIcon(holder, record);
            bindTitle(holder, record);
            bindUnread(holder, record);
            bindClick(holder, record);
        }

        private void loadIcon(RecordAdapter.ViewHolder holder, @NonNull Record record)
        {
            // The type-specific drawable from getImageResId is used both while the icon URL loads
            // and when it fails, so each tile always shows an icon.
            new BaseRequest().loadImage(
                    MyApplication.getAppContext(),
                    record.getIconUrl(),
                    holder.iconView,
                    record.getImageResId(), //默认
                    record.getImageResId() //请求错误显示的图片
            );
        }

        private void bindTitle(RecordAdapter.ViewHolder holder, @NonNull Record record)
        {
            holder.titleView.setText(record.getTitle());
        }

        private void bindUnread(RecordAdapter.ViewHolder holder, @NonNull Record record)
        {
            // getUnreadNum turns a zero count into an empty string, so a zero count hides the
            // badge here. INVISIBLE rather than GONE keeps the badge's space, so the title does
            // not shift.
            if (TextUtils.isEmpty(record.getUnreadNum())) {
                holder.unreadView.setText("");
                holder.unreadView.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadView.setText(record.getUnreadNum());
                holder.unreadView.setVisibility(View.VISIBLE);
            }
        }

        private void bindClick(RecordAdapter.ViewHolder holder, @NonNull final Record record)
        {
            // The listener captures this record. A recycled holder gets a fresh listener on every
            // bind, so a tap never reaches a record shown there earlier.
            holder.rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (listener != null) {
                        listener.onRecordClick(record);
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // Even with no records the count is 1, so the header spacer is always present.
            return records.size() + 1; //+1表示Header标记
        }

        public static class ViewHolder extends RecyclerView.ViewHolder
        {
            public View rootView;
            public ImageView iconView;
            public TextView titleView;
            public TextView unreadView;

            public ViewHolder(View itemView)
            {
                super(itemView);
                this.rootView = itemView;
                this.iconView = (ImageView) ViewUtils.findView(itemView, R.id.iv_item_my_record_image);
                this.titleView = (TextView) ViewUtils.findView(itemView, R.id.tv_item_my_record_title);
                this.unreadView = (TextView) ViewUtils.findView(itemView, R.id.tv_item_my_record_unread);
            }
        }

        /**
         * Reuses ViewHolder so that onBindViewHolder can cast every holder to one type; the header
         * itself is never bound.
         */
        public static class HeaderViewHolder extends RecordAdapter.ViewHolder
        {
            public HeaderViewHolder(View v)
            {
                super(v);
                rootView = v;
            }
        }

    }

    /**
     * One grid tile as it comes from the server: a category type, a display name, an icon URL and
     * an unread count. The getters use different names from the fields: getType returns
     * reportType, getTitle returns reportName and getUnreadNum returns redFlagNum.
     */
    static class Record implements NoProguard
    {
        /**
         * Server values of reportType. The click handler and getImageResId both switch on them, so
         * a new type needs a case in each.
         */
        public static final String TYPE_QUICK = "rapidConsult";               // 快速问诊
        public static final String TYPE_INTERROGATION = "expertInterrogation";// 专家图文咨询
        public static final String TYPE_VIDEO = "expertVideo";                // 专家视频咨询
        public static final String TYPE_MEDICAL_EXAMINATION = "medicalExamination"; // 体检报告
        public static final String TYPE_CHECK = "inspectionReport";             // 检查报告
        public static final String TYPE_ASSAY = "experimentReport";             // 化验报告
        public static final String TYPE_EMR = "electronicMedical";            // 电子病历
        public static final String TYPE_PRESCRIPTION = "electronicPrescription";      // 电子处方

        private String reportType;
        private String reportName;

        private String iconUrl;

        public String getIconUrl()
        {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl)
        {
            this.iconUrl = iconUrl;
        }

        Record(String type, String title)
        {
            this.reportType = type;
            this.reportName = title;
        }

        public String getType()
        {
            return reportType;
        }

        public void setType(String reportType)
        {
            this.reportType = reportType;
        }

        public String getTitle()
        {
            return reportName;
        }

        public void setTitle(String reportName)
        {
            this.reportName = reportName;
        }

        private String redFlagNum;

        /**
         * Normalises in place: when CommonUtils.parseInt yields 0 the stored count becomes "", so
         * callers test with TextUtils.isEmpty and never see a zero.
         */
        public String getUnreadNum()
        {
            if (CommonUtils.parseInt(redFlagNum) == 0) {
                redFlagNum = "";
            }
            return redFlagNum;
        }

        public void setUnreadNum(String redFlagNum)
        {
            this.redFlagNum = redFlagNum;
        }

        /**
         * Local fallback icon per type, used as placeholder and error image. Any unlisted type
         * gets ico_moren.
         */
        @DrawableRes
        public int getImageResId()
        {
            int res;
            switch (reportType) {
                case TYPE_ASSAY: {          // 化验报告
                    res = R.drawable.huayanbaogao;
                    break;
                }
                case TYPE_CHECK: {          // 检查报告
                    res = R.drawable.jianchabaogao;
                    break;
                }
                case TYPE_MEDICAL_EXAMINATION: {  // 体检报告
                    res = R.drawable.tijianbaogao;
                    break;
                }
                case TYPE_QUICK: {                   // 快速问诊
                    res = R.drawable.wenzhenkaifang;
                    break;
                }
                case TYPE_INTERROGATION: {           // 图文记录
                    res = R.drawable.tuwenjilu;
                    break;
                }
                case TYPE_VIDEO: {                   // 视频记录
                    res = R.drawable.shipinjilu;
                    break;
                }
                case TYPE_EMR: {                     // 电子病历
                    res = R.drawable.dianzibingli;
                    break;
                }
                case TYPE_PRESCRIPTION: {            // 电子处方
                    res = R.drawable.dianzichufang;
                    break;
                }
                default: {
                    res = R.drawable.ico_moren;
                    break;
                }
            }
            return res;
        }
    }
}
