/*
 * Forwards scan results to the activity. A device list goes straight to onDevicesFound, while the
 * no-device case is logged and posted as message -4 to the activity's handler.
 */
package com.hpplay.link;

import com.hpplay.callback.DeviceServiceCallback;
import com.hpplay.model.DeviceInfo;
import com.hpplay.util.Logger;

import java.util.List;

class ActivityDeviceServiceCallback implements DeviceServiceCallback
{
  final HpplayLinkActivity activity;
  
  ActivityDeviceServiceCallback(HpplayLinkActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onNoneCastDeviceService()
  {
	Logger.warn("HpplayLinkActivity", "CastDeviceServiceCallback,onNoneCastDeviceService!!");
	// With no handler the -4 message is simply not sent, so the activity gets no notice of the
	// empty scan.
	if(this.activity.handler != null)
	{
		this.activity.handler.sendEmptyMessage(-4);
	}
  }
  
  @Override
  public void onCastDeviceServiceAvailable(List<DeviceInfo> devices)
  {
    Logger.info("HpplayLinkActivity", "CastDeviceServiceCallback,onCastDeviceServiceAvailable!!");
    this.activity.onDevicesFound(devices);
  }
}
