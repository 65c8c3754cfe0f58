/*
 * Binds each SourceModel to one item_main_tab_source row. The superclass constructor fixes the row
 * layout, and convert fills the material image, the avatar and the name, with Glide loading both
 * images asynchronously from the model's URLs.
 */
package com.tm.face.adapter.mainTab;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tm.face.R;

public class SourceAdapter extends BaseQuickAdapter<SourceModel, BaseViewHolder> {

    public SourceAdapter() {
        super(R.layout.item_main_tab_source);
    }

    @Override
    protected void convert(BaseViewHolder holder, SourceModel item) {
        ImageView source_img = holder.getView(R.id.source_img);
        ImageView icon = holder.getView(R.id.icon);
        TextView name = holder.getView(R.id.name);
        // Only the material image gets a placeholder, soures_def_img, which shows until its URL
        // loads; the avatar load below sets none.
        Glide.with(mContext)
                .load(item.getMaterial_url())
                .placeholder(R.mipmap.soures_def_img)
                .into(source_img);
        Glide.with(mContext)
                .load(item.getHead_url())
                .into(icon);
        name.setText(item.getNick_name());
    }
}
