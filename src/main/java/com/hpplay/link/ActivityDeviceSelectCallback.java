package com.hpplay.link;

import com.hpplay.callback.DeviceSelectCallback;
import com.hpplay.model.DeviceInfo;

class ActivityDeviceSelectCallback implements DeviceSelectCallback
{
  final HpplayLinkActivity activity;
  
  ActivityDeviceSelectCallback(HpplayLinkActivity argA)
  {
    this.activity = argA;
  }
  
  @Override
  public void onDeviceSelected(DeviceInfo argA, int argI)
  {
    // A value of 1 stores connect state 1, and any other value stores 2.
    if (argI == 1)
    {
    	com.hpplay.link.LinkControl.getInstance().setConnectState(1);
    }
    else
    {
    	com.hpplay.link.LinkControl.getInstance().setConnectState(2);
    }
      this.activity.currentDevice = argA;
      this.activity.onDeviceSelected();
  }
}
