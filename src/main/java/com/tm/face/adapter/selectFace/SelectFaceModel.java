package com.tm.face.adapter.selectFace;

/**
 * A tile of the face grid: select marks the add tile; imgUrl is a saved photo's path.
 */
public class SelectFaceModel {
    public boolean select;
    public String imgUrl;

    public SelectFaceModel(boolean select, String imgUrl) {
        this.select = select;
        this.imgUrl = imgUrl;
    }
}
