/*
 * Adapter for a scrolling strip of images: each URL in the list becomes one item, and an
 * image-loading task fills that item's image view. Spacing comes from the margin value, which is
 * made four times wider on the outer edge of the strip.
 */
package com.facebook.ads.f.q.e;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.f.q.b$g;

import java.util.List;

public class e_2 extends RecyclerView.Adapter<g_2> {

    public final List<String> d;
    public final int e;

    public e_2(List<String> urls, int margin) {
        this.d = urls;
        this.e = margin;
    }

    @Override
    public g_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return new g_2(new f_2(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(g_2 holder, int position) {
        String url = d.get(position);

        // Example with margin 8 and three URLs: position 0 gets left 32 and right 8, position 1
        // gets 8 and 8, position 2 gets 8 and 32; a single item gets 32 on both sides.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // The first and last items get a wider outer margin.
        layoutParams.setMargins(
                position == 0 ? e * 4 : e,
                0,
                position >= getItemCount() - 1 ? e * 4 : e,
                0
        );

        holder.u.setLayoutParams(layoutParams);

        b$g imageLoadTask = new b$g(holder.u.d);
        imageLoadTask.a();
        imageLoadTask.b(url);
    }

    @Override
    public int getItemCount() {
        return d.size();
    }
}
