/*
 * Runnable that hides view p (8 is View.GONE) and turns off its replay, then shows s only when l0
 * is true and hides it otherwise.
 */
package com.smartadserver.android.library.ui;

import android.view.View;

class SASNativeVideoLayer$22 implements Runnable {
    final SASNativeVideoLayer layer;

    SASNativeVideoLayer$22(SASNativeVideoLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        this.layer.p.setVisibility(8);
        this.layer.p.setReplayEnabled(false);
        this.layer.s.setVisibility(this.layer.l0 ? View.VISIBLE : 8);
    }
}
