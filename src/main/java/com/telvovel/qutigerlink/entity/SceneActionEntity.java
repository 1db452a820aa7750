/*
 * Bean for one scene action. Gson fills it by field name; afterwards only device_id, state, name
 * and type can be changed, while id and scene_id stay as read.
 */
package com.telvovel.qutigerlink.entity;

/**
 * 场景动作实体: one device of a scene and the state it is switched to. Gson reads it from a
 * GetSceneAction result, so the fields carry the server's key names; type is filled locally.
 */
public class SceneActionEntity {

    private String id;

    private String scene_id;

    private String device_id;

    /**
     * The target state as the server sends it, kept as text rather than parsed.
     */
    private String state;

    private String name;

    /**
     * Null after Gson parsing unless the JSON has a type key; setType fills it.
     */
    private String type;

    public String getId() {
        return id;
    }

    public String getScene_id() {
        return scene_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
