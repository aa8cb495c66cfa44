package com.hpplay.link;

import com.hpplay.callback.ResultCallback;
import com.hpplay.task.CallbackTask;

/**
 * Ends the session of a closed connection: its id is no longer valid, unless a new connection
 * has made another one since.
 */
class CloseTask extends CallbackTask {
    final ConnectControl control;
    final String sessionId;

    CloseTask(ConnectControl control, ResultCallback callback, int saveBlock) {
        super(callback, saveBlock);
        this.control = control;
        this.sessionId = control.sessionId;
    }

    @Override
    public Object runTask() {
        if (sessionId != null && sessionId.equals(control.sessionId)) {
            control.sessionId = null;
        }
        return null;
    }
}
