/*
 * Runs as one background step: it loads AppConfig from the LinkControl's context and returns null,
 * so the callback receives no value.
 */
package com.hpplay.link;

import com.hpplay.callback.ResultCallback;
import com.hpplay.config.AppConfig;
import com.hpplay.task.CallbackTask;

/**
 * Background task of LinkControl.init: loads AppConfig from the control's context.
 */
class LinkInitTask extends CallbackTask {
    final LinkControl control;

    LinkInitTask(LinkControl control, ResultCallback callback, int saveBlock) {
        super(callback, saveBlock);
        this.control = control;
    }

    @Override
    public Object runTask() {
        AppConfig.load(control.context);
        return null;
    }
}
