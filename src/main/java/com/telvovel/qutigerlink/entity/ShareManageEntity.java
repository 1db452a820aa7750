/*
 * Read-only record of one share: the share record id, an avatar that Base64Convert.base64ToBitmap
 * can decode, and the display name.
 */
package com.telvovel.qutigerlink.entity;

/**
 * 共享管理实体: one account a device is shared with.
 */
public class ShareManageEntity {

    /** id of the share record */
    private String id;

    /** avatar as a Base64 string */
    private String head;

    private String name;

    public ShareManageEntity(String id, String head, String name) {
        this.id = id;
        this.head = head;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getHead() {
        return head;
    }

    public String getName() {
        return name;
    }
}
