/*
 * Holder keeping the typed image item, so binding needs no cast.
 */
package com.facebook.ads.f.q.e;

import androidx.recyclerview.widget.RecyclerView;

public class g_2 extends RecyclerView.ViewHolder {
    public f_2 u;

    public g_2(f_2 imageItem) {
        super(imageItem);

        this.u = imageItem;
    }
}
