package com.vallavex.big_finish.library;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows are changed on every download progress tick; reusing the same holder redraws them in place
 * instead of cross-fading two copies, so progress does not flicker.
 */
public class BoxsetItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        return true;
    }
}
