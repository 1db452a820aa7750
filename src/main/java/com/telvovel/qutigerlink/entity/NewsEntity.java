/*
 * Immutable pair of a notice's title and its date text, set once by the constructor and only read
 * afterwards.
 */
package com.telvovel.qutigerlink.entity;

/**
 * 消息实体: one pushed notice, its text and its push time.
 */
public class NewsEntity {

    private String title;

    private String date;

    public NewsEntity(String title, String date) {
        this.title = title;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }
}
