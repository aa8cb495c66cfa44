package com.hpplay.link;

import com.hpplay.callback.ResultCallback;
import com.hpplay.projection.ProjectionSession;
import com.hpplay.task.CallbackTask;

/**
 * Opens the push session to the current device; the result is whether there was one to open.
 */
class StartPushTask extends CallbackTask {
    final LinkControl control;

    StartPushTask(LinkControl control, ResultCallback callback, int saveBlock) {
        super(callback, saveBlock);
        this.control = control;
    }

    @Override
    public Object runTask() {
        if (control.currentDevice == null) {
            return false;
        }
        control.session = new ProjectionSession(control.currentDevice);
        control.reconnecting = false;
        return true;
    }
}
