/*
 * Mutable scene bean filled by Gson. Every field is a String, so the schedule in start_time stays
 * text until a caller parses it.
 */
package com.telvovel.qutigerlink.entity;

/**
 * 场景实体. Gson reads it from a GetScene result, so the fields carry the server's key names.
 */
public class SceneEntity {

    private String scene_id;

    private String name;

    /** fastjson text of a DeviceTaskSet.TaskSetkBean, or "" for no schedule */
    private String start_time;

    private String image;

    private String icon;

    public String getScene_id() {
        return scene_id;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returned exactly as stored; turning it into a schedule object is left to the caller.
     */
    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
