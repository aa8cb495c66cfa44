package com.hpplay.link;

import com.hpplay.callback.ResultCallback;

/**
 * Asks a TV that plays music pushes to play a media url of a type; the result is whether the TV
 * answered "200 OK".
 */
class AltTask extends RequestTask {

    AltTask(ConnectControl control, ResultCallback callback, int saveBlock, String url, int type,
            ResultCallback resultCallback, int resultBlock) {
        super(control, callback, saveBlock, url, type, resultCallback, resultBlock);
    }

    @Override
    String command() {
        return "PLAY_MUSIC";
    }
}
