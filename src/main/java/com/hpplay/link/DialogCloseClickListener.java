/*
 * Click handler that only dismisses the activity's install dialog, if one exists, without starting
 * any install; the clicked view is ignored.
 */
package com.hpplay.link;

import android.view.View;

import com.hpplay.util.Logger;

class DialogCloseClickListener implements View.OnClickListener
{
  final HpplayLinkActivity activity;
  
  DialogCloseClickListener(HpplayLinkActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View qrcodeResult)
  {
	  Logger.info("HpplayLinkActivity", "--OnClickListener----hpplay_dialog_bt_tx----------");
	  if (this.activity.installDialog != null) this.activity.installDialog.dismiss();
	  
  }
}
