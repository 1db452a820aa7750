/*
 * Mutable bean whose field names match the server's keys so that Gson can fill it; user_id has a
 * setter but no getter.
 */
package com.telvovel.qutigerlink.entity;

/**
 * 房间实体, built from a GetPlace result and kept in prefs "placeList" through Gson.
 */
public class PlaceEntity {

    private String id;

    private String place;

    /**
     * Position in the place list; UpdatePlaceIndexDaoImpl sends a new value for it as a String.
     */
    private int order_index;

    private String user_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getOrder_index() {
        return order_index;
    }

    public void setOrder_index(int order_index) {
        this.order_index = order_index;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
