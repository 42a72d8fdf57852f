/*
 * Runnable that wraps TextureView d in a full-size opaque black FrameLayout e and inserts it at
 * index 0 of m, behind m's other children.
 */
package com.smartadserver.android.library.ui;

import android.widget.FrameLayout;

class SASNativeVideoLayer$25$2 implements Runnable {
    final SASNativeVideoLayer$25 parent;

    SASNativeVideoLayer$25$2(SASNativeVideoLayer$25 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Object obj = this.parent.layer.y;
        // Works under the layer's lock y, and the null check on d skips the wrap when no texture
        // view exists at run time.
        synchronized (obj) {
            if (this.parent.layer.d != null) {
                this.parent.layer.e = new FrameLayout(this.parent.layer.getContext());
                this.parent.layer.e.setBackgroundColor(-16777216);
                this.parent.layer.e.addView(this.parent.layer.d, new FrameLayout.LayoutParams(-1, -1));
                this.parent.layer.m.addView(this.parent.layer.e, 0);
            }
        }
    }
}
