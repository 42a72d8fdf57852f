/*
 * Runnable that sets the layer's background to the color returned by e0.x0().
 */
package com.smartadserver.android.library.ui;

class SASNativeVideoLayer$24 implements Runnable {
    final SASNativeVideoLayer layer;

    SASNativeVideoLayer$24(SASNativeVideoLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        this.layer.setBackgroundColor(this.layer.e0.x0());
    }
}
