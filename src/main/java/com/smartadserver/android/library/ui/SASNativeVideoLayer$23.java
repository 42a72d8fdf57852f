/*
 * Runnable that makes sure the layer's x exists, calls x() on the remote logger, and then hands
 * the parsed url to x.l.
 */
package com.smartadserver.android.library.ui;

import android.net.Uri;

import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;

class SASNativeVideoLayer$23 implements Runnable {
    final String url;
    final SASRemoteLoggerManager remoteLoggerManager;
    final SASNativeVideoLayer layer;

    SASNativeVideoLayer$23(SASNativeVideoLayer layer, SASRemoteLoggerManager remoteLoggerManager, String url) {
        this.layer = layer;
        this.remoteLoggerManager = remoteLoggerManager;
        this.url = url;
    }

    @Override
    public void run() {
        // x is dereferenced on the next lines, so O0 is called first whenever it is still null.
        if (this.layer.x == null) {
            this.layer.O0();
        }
        this.remoteLoggerManager.x();
        this.layer.x.l(Uri.parse(this.url));
    }
}
