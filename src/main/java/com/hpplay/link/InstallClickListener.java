/*
 * Install button handler: installs the app file found by ConnectTask onto the selected device and
 * marks the activity as installing. The install dialog is dismissed whether or not an install
 * started.
 */
package com.hpplay.link;

import android.view.View;

import com.hpplay.util.DeviceManager;
import com.hpplay.util.Logger;

class InstallClickListener implements View.OnClickListener
{
  final HpplayLinkActivity activity;
  
  InstallClickListener(HpplayLinkActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View qrcodeResult)
  {
	  Logger.info("HpplayLinkActivity", "--OnClickListener----hpplay_install_layuot----------");
      // All three values must be non-null; if any is missing, no install starts and installing is
      // left unchanged.
      if (this.activity.currentDevice != null && this.activity.installPath!=null && this.activity.installName!=null) {
		  DeviceManager.getInstance().installApp(this.activity.appContext,this.activity.currentDevice,this.activity.installPath,this.activity.installName);
		  this.activity.installing = true;
      }
      if (this.activity.installDialog != null) this.activity.installDialog.dismiss();
  }
}
