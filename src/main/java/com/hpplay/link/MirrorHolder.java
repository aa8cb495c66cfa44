package com.hpplay.link;

/**
 * Holds the cast screen for the mirror state callbacks (MirrorStateCallbackA/B).
 */
class MirrorHolder {
    final HpplayLinkActivity activity;

    MirrorHolder(HpplayLinkActivity activity) {
        this.activity = activity;
    }
}
