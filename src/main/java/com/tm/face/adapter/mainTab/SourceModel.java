/*
 * Holds one material as the server returns it; Gson fills the fields by name, since there are no
 * setters. SearchActivity forwards video_url, material_url (as "theme_url"), nick_name (as
 * "userName"), active_id and id to PreviewVideoActivity.
 */
package com.tm.face.adapter.mainTab;

/**
 * One material (template) of a theme, as byMaterialList lists it.
 */
public class SourceModel {
    private String id;
    private String active_id;
    private String material_url;
    private String video_url;
    private String head_url;
    private String nick_name;

    public String getId() {
        return id;
    }

    public String getActive_id() {
        return active_id;
    }

    public String getMaterial_url() {
        return material_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getHead_url() {
        return head_url;
    }

    public String getNick_name() {
        return nick_name;
    }
}
