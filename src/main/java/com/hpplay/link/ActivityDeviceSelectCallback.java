/*
 * When a device is picked, records a connect state in the shared LinkControl (1 for mode 1, 2 for
 * any other mode), stores the device on the activity, then lets the activity react.
 */
package com.hpplay.link;

import com.hpplay.callback.DeviceSelectCallback;
import com.hpplay.model.DeviceInfo;

class ActivityDeviceSelectCallback implements DeviceSelectCallback
{
  final HpplayLinkActivity activity;
  
  ActivityDeviceSelectCallback(HpplayLinkActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onDeviceSelected(DeviceInfo device, int mode)
  {
    if (mode == 1)
    {
    	com.hpplay.link.LinkControl.getInstance().setConnectState(1);
    }
    else
    {
    	com.hpplay.link.LinkControl.getInstance().setConnectState(2);
    }
      // The device is stored before onDeviceSelected, so code such as ConnectTask that reads
      // currentDevice sees the new selection.
      this.activity.currentDevice = device;
      this.activity.onDeviceSelected();
  }
}
