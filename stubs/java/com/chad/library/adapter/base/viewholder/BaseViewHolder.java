// Stand-in for com.github.CymChad:BaseRecyclerViewAdapterHelper v3 (JitPack only, not served here): the RecyclerView holder its adapters create.
package com.chad.library.adapter.base.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }
}
