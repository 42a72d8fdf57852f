/*
 * Surface holder callback for the layer's SurfaceView c; every event is logged, and size changes
 * are only logged.
 */
package com.smartadserver.android.library.ui;

import android.view.SurfaceHolder;

import com.smartadserver.android.library.ui.SphericalVideoView.SASSphericalVideoSurfaceView;
import com.smartadserver.android.library.util.logging.SASLog;

class SASNativeVideoLayer$25$4 implements SurfaceHolder.Callback {
    final SASNativeVideoLayer$25 parent;

    SASNativeVideoLayer$25$4(SASNativeVideoLayer$25 parent) {
        this.parent = parent;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        SASLog.g().c(SASNativeVideoLayer.p0, "onSurfaceCreated");
        // K0 runs on creation, except when c is a spherical video view.
        if (!(this.parent.layer.c instanceof SASSphericalVideoSurfaceView)) {
            this.parent.layer.K0();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        SASLog.g().c(SASNativeVideoLayer.p0, "onSurfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Object obj = this.parent.layer.y;
        synchronized (obj) {
            // Only when x exists and x.b is true is O set to true and x.i() called, all under lock
            // y; otherwise destruction just logs.
            if (this.parent.layer.x != null && this.parent.layer.x.b) {
                this.parent.layer.O = true;
                this.parent.layer.x.i();
            }
        }
        SASLog.g().c(SASNativeVideoLayer.p0, "onSurfaceDestroyed");
    }
}
