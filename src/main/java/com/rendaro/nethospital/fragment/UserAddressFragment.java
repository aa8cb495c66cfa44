/*
 * Shows one delivery address either as an editable form (name, phone, area, street) or as a
 * read-only summary, with an optional title and remark box. build stores a serializable
 * UserAddressBuilder in the fragment arguments. onViewCreated reads its flags, binds views and
 * sets their visibility, then setAddress fills whichever layout was chosen. Picking an area goes
 * through AreaChooseActivity, and its result is written into the held address and passed to an
 * optional RegionChangeListener. Hosts call collectAddress to pull the typed text into that same
 * address, check it with the static validateAddress, and read the remark with getRemark.
 */
package com.rendaro.nethospital.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.UrlBuilder;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.AreaChooseActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.RecentAddress;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.util.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserAddressFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleView;
    private ViewGroup existLayout;
    private TextView existNameView;
    private TextView existPhoneView;
    private TextView existAddressView;

    private ViewGroup newLayout;
    private EditText newNameInput;
    private EditText newPhoneInput;
    private TextView newAreaView;
    private EditText newAddressInput;
    private ViewGroup remarkLayout;
    private EditText remarkInput;

    /**
     * Address being shown or edited. setAddress replaces null with an empty RecentAddress, and
     * both collectAddress and onActivityResult write into this same object rather than a copy.
     */
    private RecentAddress address;
    /**
     * These four flags are copied from the builder in onViewCreated before bindViews, which reads
     * them to decide visibility, so that order must hold.
     */
    private boolean remarkVisible;
    private String remarkText;
    private boolean editable;
    private boolean titleVisible;
    private RegionChangeListener regionListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_useraddress, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments or a builder, a toast is shown and the method returns before views are
        // bound and before any address is set, so the view fields and address stay null.
        Bundle arguments = getArguments();
        if (arguments == null) {
            Toast.makeText(MyApplication.getAppContext(), "参数错误", Toast.LENGTH_SHORT).show();
            return;
        }

        UserAddressBuilder builder = (UserAddressBuilder) arguments.getSerializable("builder");
        if (builder == null) {
            Toast.makeText(MyApplication.getAppContext(), "参数错误", Toast.LENGTH_SHORT).show();
            return;
        }

        this.remarkVisible = builder.isRemarkVisible();
        this.remarkText = builder.getRemarkText();
        this.editable = builder.isEditable();
        this.titleVisible = builder.isTitleVisible();

        // Binding comes before setAddress because fillViews writes into the bound views and
        // branches on the editable and remark flags.
        bindViews(view);
        setAddress(builder.getAddress());
    }

    private void bindViews(View view) {
        titleView = ViewUtils.findView(view, R.id.tv_useraddress_title);

        existLayout = ViewUtils.findView(view, R.id.layout_useraddress_exist);
        existNameView = ViewUtils.findView(view, R.id.tv_useraddress_exist_name);
        existPhoneView = ViewUtils.findView(view, R.id.tv_useraddress_exist_phone);
        existAddressView = ViewUtils.findView(view, R.id.tv_useraddress_exist_address);
        // Only the read-only summary and the area row take clicks, and both are routed to onClick.
        existLayout.setOnClickListener(this);

        newLayout = ViewUtils.findView(view, R.id.layout_useraddress_new);
        newNameInput = ViewUtils.findView(view, R.id.et_useraddress_new_name);
        newPhoneInput = ViewUtils.findView(view, R.id.et_useraddress_new_phone);
        newAreaView = ViewUtils.findView(view, R.id.et_useraddress_new_area);
        newAddressInput = ViewUtils.findView(view, R.id.et_useraddress_new_address);
        ViewGroup areaButton = ViewUtils.findView(view, R.id.rl_useraddress_new_area);
        areaButton.setOnClickListener(this);

        remarkLayout = ViewUtils.findView(view, R.id.layout_useraddress_remark);
        remarkInput = ViewUtils.findView(view, R.id.et_useraddress_remark);

        if (titleVisible) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Editable shows the input form and hides the summary, and read-only does the reverse, so
        // exactly one of the two layouts is visible.
        if (editable) {
            existLayout.setVisibility(View.GONE);
            newLayout.setVisibility(View.VISIBLE);
        } else {
            existLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
        }

        if (remarkVisible) {
            remarkLayout.setVisibility(View.VISIBLE);
        } else {
            remarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the address into the layout the editable flag selected. In read-only mode, region and
     * street are joined with two spaces, so region "A" and street "B" show as "A  B".
     */
    private void fillViews(RecentAddress address) {
        if (editable) {
            newNameInput.setText(address.getReceiver());
            newPhoneInput.setText(address.getReceiverPhone());
            newAreaView.setText(address.getRegion());
            newAddressInput.setText(address.getAddress());
        } else {
            existLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
            existNameView.setText(address.getReceiver());
            existPhoneView.setText(address.getReceiverPhone());
            existAddressView.setText(String.format("%s  %s", address.getRegion(), address.getAddress()));
        }

        if (remarkVisible) {
            // The remark box gets the builder's text only when it is shown. getRemark later reads
            // back whatever the user typed there.
            remarkInput.setText(remarkText);
        }
    }

    public void setRegionListener(RegionChangeListener listener) {
        this.regionListener = listener;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Waits for the help words to load. If the address URL is non-empty, it appends
            // select=2 and opens the URL through the host activity with request code 100.
            // onActivityResult below only handles 1008, so that result is not read here.
            case R.id.layout_useraddress_exist:
                // 点击了切换地址按钮
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService helpWords) {
                        String addressUrl = helpWords.getAddressUrl();
                        if (!TextUtils.isEmpty(addressUrl)) {
                            Map<String, String> param = new HashMap<>();
                            param.put("select", "2");
                            String url = UrlBuilder.appendParams(addressUrl, param);
                            CommonWebviewActivity.startForResult(getActivity(), url, 100);
                        }
                    }

                });
                break;

            case R.id.rl_useraddress_new_area:
                // 点击了新增地址区域
                Intent intent = new Intent(getContext(), AreaChooseActivity.class);
                // Started from the fragment so the pick returns to this fragment's
                // onActivityResult with the same code, 1008.
                startActivityForResult(intent, 1008);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked area goes into both the label and the held address, because collectAddress
        // never reads the area view. It copies only name, phone and street.
        if (1008 == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            String regionId = data.getStringExtra("regionId");
            String areaText = data.getStringExtra("areaText");

            newAreaView.setText(areaText);
            this.address.setRegionId(regionId);
            this.address.setRegion(areaText);
            // The listener is optional and is told only about area changes, after the held address
            // is already updated.
            if (regionListener != null) {
                regionListener.onRegionChanged(regionId, areaText);
            }
        }
    }

    /**
     * Checks receiver, phone, region and street in that order and toasts only the first empty one.
     * For example, a filled receiver with an empty phone shows the phone prompt and returns false
     * without looking at the region. A null address returns false with no toast.
     */
    public static boolean validateAddress(RecentAddress address) {
        if (address == null) {
            return false;
        }

        if (TextUtils.isEmpty(address.getReceiver())) {
            ToastUtil.showToast("请填写收货人");
            return false;
        } else if (TextUtils.isEmpty(address.getReceiverPhone())) {
            ToastUtil.showToast("请填写电话号码");
            return false;
        } else if (TextUtils.isEmpty(address.getRegion())) {
            ToastUtil.showToast("请选择省-市-区");
            return false;
        } else if (TextUtils.isEmpty(address.getAddress())) {
            ToastUtil.showToast("请填写街道地址");
            return false;
        }
        return true;
    }

    /**
     * In editable mode, trims the three text inputs into the held address; the region fields were
     * already set by onActivityResult. In read-only mode, the address is returned as it was set.
     * Either way the result is the fragment's own object.
     */
    @NonNull
    public RecentAddress collectAddress() {
        if (editable) {
            String name = newNameInput.getEditableText().toString().trim();
            String phone = newPhoneInput.getEditableText().toString().trim();
            String newAddress = newAddressInput.getEditableText().toString().trim();

            address.setReceiver(name);
            address.setReceiverPhone(phone);
            address.setAddress(newAddress);
        }

        return address;
    }

    /**
     * Must run after bindViews, since fillViews writes to the views. A null address becomes a
     * fresh empty RecentAddress, so collectAddress always has an object to fill.
     */
    public void setAddress(RecentAddress address) {
        this.address = address;
        if (this.address == null) {
            this.address = new RecentAddress();
        }
        fillViews(this.address);
    }

    @NonNull
    public String getRemark() {
        // Unlike the fields collectAddress gathers, the remark is returned without trimming.
        return remarkInput.getEditableText().toString();
    }

    /**
     * Serializable so that build can put the builder itself into the fragment arguments under the
     * key "builder", which onViewCreated reads back.
     */
    public static class UserAddressBuilder implements Serializable {
        /**
         * Defaults are a visible title, an editable form, a visible remark box with empty text,
         * and no address.
         */
        private boolean titleVisible = true;
        private boolean editable = true;
        private RecentAddress address = null;
        private boolean remarkVisible = true;
        private String remarkText = "";

        private int requestCode = 100;
        
        /**
         * 地址列表是否可编辑
         */
        public boolean isEditable() {
            return editable;
        }

        public RecentAddress getAddress() {
            return address;
        }

        public boolean isRemarkVisible() {
            return remarkVisible;
        }

        public String getRemarkText() {
            return remarkText;
        }

        /**
         * 是否显示标题
         */
        public boolean isTitleVisible() {
            return titleVisible;
        }

        public UserAddressBuilder setEditable(boolean editable) {
            this.editable = editable;
            return this;
        }

        public UserAddressBuilder setAddress(RecentAddress address) {
            this.address = address;
            return this;
        }

        public UserAddressBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public UserAddressBuilder setRemark(boolean visible, String text) {
            remarkVisible = visible;
            remarkText = text;
            return this;
        }

        /**
         * Each call creates a new fragment whose arguments carry this builder.
         */
        public UserAddressFragment build() {
            UserAddressFragment fragment = new UserAddressFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("builder", this);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
    
    /**
     * Receives the id and text of an area picked in AreaChooseActivity, after the held address has
     * been updated.
     */
    public interface RegionChangeListener {
        void onRegionChanged(String regionId, String regionText);
    }
}
