/*
 * Runnable that creates the layer's video view once: a TextureView d when D is true, otherwise a
 * SurfaceView c, or a spherical variant when e0.e1() is true. Later runs do nothing once that view
 * exists. The TextureView gets listener $25$1 and is handed to c0.B0 with $25$2 for insertion,
 * while the SurfaceView gets callback $25$4 and is added to m here.
 */
package com.smartadserver.android.library.ui;

import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.smartadserver.android.library.R;
import com.smartadserver.android.library.ui.SphericalVideoView.SASSphericalVideoSurfaceView;

class SASNativeVideoLayer$25 implements Runnable {
    final SASNativeVideoLayer layer;

    SASNativeVideoLayer$25(SASNativeVideoLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        if (this.layer.D) {
            if (this.layer.d == null) {
                this.layer.d = new TextureView(this.layer.getContext());
                this.layer.d.setId(R.id_2.o);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                this.layer.d.setLayoutParams(params);
                ((TextureView) this.layer.d).setSurfaceTextureListener(new SASNativeVideoLayer$25$1(this));
                this.layer.c0.B0(new SASNativeVideoLayer$25$2(this));
                return;
            }
            return;
        }
        RelativeLayout.LayoutParams params;
        if (this.layer.c == null) {
            // For a spherical view, panning stays off unless d0 is true, and reset button w is
            // attached and made visible.
            if (this.layer.e0.e1()) {
                this.layer.c = new SASNativeVideoLayer$25$3(this, this.layer.getContext());
                if (!this.layer.d0) {
                    ((SASSphericalVideoSurfaceView) this.layer.c).setPanEnabled(false);
                }
                ((SASSphericalVideoSurfaceView) this.layer.c).setResetButton(this.layer.w);
                this.layer.w.setVisibility(0);
            } else {
                this.layer.c = new SurfaceView(this.layer.getContext());
            }
            if (SASAdView.h1()) {
                this.layer.c.setZOrderMediaOverlay(true);
            }
            // 3 is SURFACE_TYPE_PUSH_BUFFERS; -1 in the layout params is MATCH_PARENT.
            this.layer.c.getHolder().setType(3);
            params = new RelativeLayout.LayoutParams(-1, -1);
            this.layer.c.setLayoutParams(params);
            this.layer.c.getHolder().addCallback(new SASNativeVideoLayer$25$4(this));
            // Index 0 places c behind m's existing children.
            this.layer.m.addView(this.layer.c, 0);
        }
    }
}
