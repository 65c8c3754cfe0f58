/*
 * Binds each SelectFaceModel to an item_face_select cell. An item with select set shows the add
 * text and no picture; any other item has Glide load its imgUrl path into the image view.
 */
package com.tm.face.adapter.selectFace;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tm.face.R;

/**
 * The face grid: the add tile, then each saved photo loaded from its path.
 */
public class FaceSelectAdapter extends BaseQuickAdapter<SelectFaceModel, BaseViewHolder> {

    public FaceSelectAdapter() {
        super(R.layout.item_face_select);
    }

    @Override
    protected void convert(BaseViewHolder holder, SelectFaceModel item) {
        ImageView img = holder.getView(R.id.img);
        holder.getView(R.id.add_text).setVisibility(item.select ? View.VISIBLE : View.GONE);
        if (item.select) {
            // Rows are recycled, so the add tile must clear any photo left over from the item it
            // last showed.
            img.setImageDrawable(null);
        } else {
            Glide.with(mContext).load(item.imgUrl).into(img);
        }
    }
}
