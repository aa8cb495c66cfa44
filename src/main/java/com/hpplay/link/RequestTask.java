package com.hpplay.link;

import com.hpplay.callback.ResultCallback;
import com.hpplay.task.CallbackTask;

/**
 * Asks the TV to play a media url of a type (0 video); the result is whether the TV answered
 * "200 OK".
 */
class RequestTask extends CallbackTask {
    final ConnectControl control;
    final String url;
    final int type;

    RequestTask(ConnectControl control, ResultCallback callback, int saveBlock, String url, int type,
            ResultCallback resultCallback, int resultBlock) {
        super(callback, saveBlock);
        this.control = control;
        this.url = url;
        this.type = type;
    }

    @Override
    public Object runTask() {
        String request = command() + " " + type + " " + url + "\n";
        return "200 OK".equals(control.sendAndRead(request.getBytes()));
    }

    String command() {
        return "PLAY";
    }
}
