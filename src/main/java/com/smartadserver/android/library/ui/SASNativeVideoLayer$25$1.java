package com.smartadserver.android.library.ui;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.smartadserver.android.library.util.logging.SASLog;

class SASNativeVideoLayer$25$1 implements TextureView.SurfaceTextureListener {
    final SASNativeVideoLayer$25 parent;

    SASNativeVideoLayer$25$1(SASNativeVideoLayer$25 parent) {
        this.parent = parent;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (this.parent.layer.l == null || this.parent.layer.E) {
            if (this.parent.layer.E) {
                SASLog.g().c(SASNativeVideoLayer.p0, "Force texture update !!");
            }
            this.parent.layer.l = surface;
            if (!this.parent.layer.J) {
                this.parent.layer.L0();
            }
        } else if (((TextureView) this.parent.layer.d).getSurfaceTexture() != this.parent.layer.l) {
            ((TextureView) this.parent.layer.d).setSurfaceTexture(this.parent.layer.l);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        SASLog.g().c(SASNativeVideoLayer.p0, "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        SASLog.g().c(SASNativeVideoLayer.p0, "onSurfaceTextureDestroyed");
        // Returning false tells TextureView not to release the texture itself, so l stays usable
        // for the reattach in onSurfaceTextureAvailable.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        this.parent.layer.I = System.currentTimeMillis();
        this.parent.layer.o1();
    }
}
