/*
 * Wraps the Vortex whose download has completed, so it can be passed along as one event object.
 */
package com.vallavex.big_finish.vortex.events;

import com.vallavex.big_finish.model.Vortex;

public class VortexDownloadComplete {

    private Vortex mVortex;

    public VortexDownloadComplete(Vortex vortex) {
        mVortex = vortex;
    }

    public Vortex getVortex() {
        return mVortex;
    }
}
