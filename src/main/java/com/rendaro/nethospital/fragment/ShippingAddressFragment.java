/*
 * Form for entering a shipping address: receiver name, phone, street address and a region chosen
 * on a separate screen. An address passed in the arguments pre-fills the form and is then edited
 * in place. The region is written into it as soon as the chooser returns, but the three text
 * fields are copied only when the host calls collectAddress. The static validate then checks the
 * result, and a notice text can optionally be loaded above the form.
 */
package com.rendaro.nethospital.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.AreaChooseActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.RecentAddress;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.util.ToastUtil;

/**
 * 收货地址维护页面
 */
public class ShippingAddressFragment extends BaseFragment implements View.OnClickListener
{

    private TextView tipsView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private TextView areaView;

    private RecentAddress address;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_shipping_address, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);

        boolean showTips = false;
        Bundle args = getArguments();
        if (args != null) {
            // Reads the address to edit and the showTips flag; without arguments both keep their
            // defaults.
            address = (RecentAddress) args.getSerializable("address_info");
            showTips = args.getBoolean("showTips");
        }

        // Guarantees a non-null address, so onActivityResult and collectAddress can write into it
        // without checks.
        if (address == null) {
            address = new RecentAddress();
        }
        bindViews(rootView, address);

        // The tips block is hidden by default; it is shown, and its text fetched, only when the
        // caller asks for it.
        if (showTips) {
            View layoutSAddress = rootView.findViewById(R.id.layout_shipping_address_tips);
            layoutSAddress.setVisibility(View.VISIBLE);
            loadNotice();
        }
    }

    private void bindViews(View view, RecentAddress address)
    {
        tipsView = (TextView) view.findViewById(R.id.tv_address_message);
        nameEdit = (EditText) view.findViewById(R.id.et_consignee_name);
        phoneEdit = (EditText) view.findViewById(R.id.et_consignee_phone);
        addressEdit = (EditText) view.findViewById(R.id.et_consignee_address);
        areaView = (TextView) view.findViewById(R.id.et_consignee_area);

        View areaLayoutView = view.findViewById(R.id.rl_consignee_area);
        areaLayoutView.setOnClickListener(this);

        if (address != null) {
            nameEdit.setText(address.getReceiver());
            phoneEdit.setText(address.getReceiverPhone());
            addressEdit.setText(address.getAddress());
            // The region is shown in a TextView, not an EditText, so it can only change through
            // the area chooser.
            areaView.setText(address.getRegion());
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.rl_consignee_area: {
                // Request code 1008 ties the chooser result to the check in onActivityResult.
                startActivityForResult(new Intent(getContext(), AreaChooseActivity.class), 1008);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && 1008 == requestCode) {
            if (data != null) {
                // The chooser returns a display text and a region id; both go into the address at
                // once, while the other fields wait for collectAddress.
                String area = data.getStringExtra("areaText");
                areaView.setText(area);
                address.setRegionId(data.getStringExtra("regionId"));
                address.setRegion(area);
            }
        }
    }

    private void loadNotice()
    {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback()
        {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService)
            {
                // The notice is set only when the service loaded; otherwise tipsView keeps its
                // layout text.
                if (dailPurchasingService != null) {
                    String text = dailPurchasingService.getShippingProductNoticeText();
                    tipsView.setText(text);
                }
            }
        });
    }

    /**
     * 验证地址信息是否正确
     */
    public static boolean validate(RecentAddress address)
    {
        // Checks fields in form order and toasts only the first missing one; for example, with a
        // name but no phone only the phone prompt shows. A null address returns false with no
        // toast.
        boolean ok = false;
        if (address != null) {
            if (TextUtils.isEmpty(address.getReceiver())) {
                ToastUtil.showToast("请填写收货人");
            } else if (TextUtils.isEmpty(address.getReceiverPhone())) {
                ToastUtil.showToast("请填写电话号码");
            } else if (TextUtils.isEmpty(address.getRegion())) {
                ToastUtil.showToast("请选择省-市-区");
            } else if (TextUtils.isEmpty(address.getAddress())) {
                ToastUtil.showToast("请填写街道地址");
            } else {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * 填充地址信息并返回
     */
    public RecentAddress collectAddress()
    {
        // Reads the views bound in onViewCreated, so this must be called after the view exists.
        // Values are trimmed, so whitespace-only input ends up empty and fails validate.
        String receiver = nameEdit.getText().toString().trim();
        String receiverPhone = phoneEdit.getText().toString().trim();
        String addressInfo = addressEdit.getText().toString().trim();

        this.address.setReceiver(receiver);
        this.address.setReceiverPhone(receiverPhone);
        this.address.setAddress(addressInfo);
        return address;
    }

}
