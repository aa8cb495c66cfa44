package com.hpplay.link;

import com.hpplay.callback.ResultCallback;
import com.hpplay.task.CallbackTask;

/**
 * Closes the push session; the result is whether one was open.
 */
class StopPushTask extends CallbackTask {
    final LinkControl control;

    StopPushTask(LinkControl control, ResultCallback callback, int saveBlock) {
        super(callback, saveBlock);
        this.control = control;
    }

    @Override
    public Object runTask() {
        boolean open = control.session != null;
        control.session = null;
        return open;
    }
}
