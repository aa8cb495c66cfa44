/*
 * Hosts a UserAddressFragment for editing one delivery address and saves it to the server. The
 * fragment is built from a serializable builder passed in the "builder" intent extra. The title
 * bar's save button collects the fragment's fields, checks them with validateAddress and posts
 * them. On success the server's address id is written into the address, which is returned to the
 * caller under "address_info" with RESULT_OK before the activity finishes.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.RecentAddress;
import com.rendaro.nethospital.fragment.UserAddressFragment;
import com.rendaro.nethospital.model.SaveAddress;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑收货地址
 *
 */
public class EditUserAddressActivity extends BaseActivity {

	private UserAddressFragment addressFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_useraddress_edit);
		super.onCreate(savedInstanceState);

		// A missing "builder" extra makes build() throw NullPointerException; an extra of another
		// type makes the cast throw.
		addressFragment = ((UserAddressFragment.UserAddressBuilder) getIntent().getSerializableExtra("builder")).build();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_useraddress_edit, addressFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void initViews() {
		setTitleText("编辑收货地址");
		setBackButtonVisible(true);
		final Button rightBtn = (Button) ViewUtils.findView(this, R.id.btn_title_bar_right);
		rightBtn.setText("保存");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddress(addressFragment.collectAddress());
			}
		});
	}

	private void saveAddress(final RecentAddress address){
		// An address that fails validateAddress is not sent.
		if(UserAddressFragment.validateAddress(address)){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("addrId", address.getAddrId());
			params.put("receiver", address.getReceiver());
			params.put("receiverPhone", address.getReceiverPhone());
			params.put("address", address.getAddress());
			params.put("regionId", address.getRegionId());
			params.put("region", address.getRegion());
			sendLegacyRequestWithLoadingDialog("/api/address/saveAddress", params, new HttpParseListener() {
				@Override
				public void onParseHttpResponse(String response) {
					dismissLoading();
					HttpRequestResponse r = new BaseRequest()
							.parseResponse(response);
					// A failed result only closes the loading dialog and keeps the screen open
					// with the entered data.
					if(r.result){
						SaveAddress saved = new BaseRequest().parseElement(r.data, SaveAddress.class);
						address.setAddrId(saved.getAddrId());
						//保存成功，地址入参带上返回的id，并抛回去给父类
						Intent intent = new Intent();
						intent.putExtra("address_info", address);
						setResult(Activity.RESULT_OK,intent);
						finish();
					}
				}
			});
		}
	}
}
