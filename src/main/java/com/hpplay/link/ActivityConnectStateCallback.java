/*
 * Relays connection events to the activity's status view. onDeviceConnected shows it as connected,
 * while a failure or a disconnect shows it as not connected. Each update is skipped while the
 * status view is null, and onConnecting changes nothing.
 */
package com.hpplay.link;

import com.hpplay.callback.ConnectStateCallback;

// 连接状态回调，更新界面的连接状态
class ActivityConnectStateCallback implements ConnectStateCallback
{
  /**
   * Activity whose statusView every callback reads; it is fixed at construction.
   */
  final HpplayLinkActivity activity;
  
  ActivityConnectStateCallback(HpplayLinkActivity activity)
  {
	  this.activity = activity;
  }
  
  @Override
  public void onConnectFailed()
  {
    if (this.activity.statusView != null) {
          ActivityConnectStateCallback.this.activity.statusView.setConnected(false);
    }
  }
  
  @Override
  public void onDeviceConnected()
  {
	  if (this.activity.statusView != null) {
		  this.activity.statusView.setConnected(true);
	  }
  }
  
  @Override
  public void onDeviceDisconnected()
  {
    if (this.activity.statusView != null) {
          this.activity.statusView.setConnected(false);
    }
  }

@Override
public void onConnecting() {
}
}
