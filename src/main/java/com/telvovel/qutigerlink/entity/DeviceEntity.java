/*
 * Holds one device's server record together with the live state the app changes while it runs: the
 * BLE flag, the Wi-Fi status and the outlet status string. Identity rests on deviceId alone, so
 * two instances with different state still compare equal and hash alike. Gson stores and restores
 * every field, including share and id; no constructor sets those two, and only their setters fill
 * them.
 */
package com.telvovel.qutigerlink.entity;

/**
 * 设备实体: a plug of the home list, kept in prefs "deviceEntityList" through Gson.
 */
public class DeviceEntity {

    /** BLE MAC, also the MQTT Target and the prefs key of the device */
    private String deviceId;

    private String deviceSecret;

    private String name;

    private String autoRestart;

    private String autoPowerOff;

    private String iotServer;

    private String userId;

    private String deviceTime;

    /**
     * Starts false from the nine-argument constructor and changes only through setDeviceBleStatus.
     */
    private boolean deviceBleStatus;

    /** 0 = online over Wi-Fi/MQTT, 1 = offline */
    private int deviceWifiStatus;

    /** one char per outlet, '1' on, '0' off; "x" = not known yet */
    private String deviceStatus;

    private String placeId;

    /** received from another account by a share */
    private boolean share;

    /** id of the share record, set only for shared devices */
    private String id;

    /**
     * A device read from the server: status not known yet, offline until a poll answers.
     */
    public DeviceEntity(String deviceId, String deviceSecret, String name, String autoRestart, String autoPowerOff,
                        String iotServer, String userId, String deviceTime, String placeId) {
        // Delegating keeps every field assignment in one constructor; share stays false and id
        // null by Java defaults, because neither constructor sets them.
        this(deviceId, deviceSecret, name, autoRestart, autoPowerOff, iotServer, userId, deviceTime, false, 1, "x", placeId);
    }

    /**
     * Takes every value as given, with no null or range checks; equals and hashCode later need
     * deviceId to be non-null.
     */
    public DeviceEntity(String deviceId, String deviceSecret, String name, String autoRestart, String autoPowerOff,
                        String iotServer, String userId, String deviceTime, boolean deviceBleStatus,
                        int deviceWifiStatus, String deviceStatus, String placeId) {
        this.deviceId = deviceId;
        this.deviceSecret = deviceSecret;
        this.name = name;
        this.autoRestart = autoRestart;
        this.autoPowerOff = autoPowerOff;
        this.iotServer = iotServer;
        this.userId = userId;
        this.deviceTime = deviceTime;
        this.deviceBleStatus = deviceBleStatus;
        this.deviceWifiStatus = deviceWifiStatus;
        this.deviceStatus = deviceStatus;
        this.placeId = placeId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getAutoPowerOff() {
        return autoPowerOff;
    }

    public boolean isDeviceBleStatus() {
        return deviceBleStatus;
    }

    public void setDeviceBleStatus(boolean deviceBleStatus) {
        this.deviceBleStatus = deviceBleStatus;
    }

    public int getDeviceWifiStatus() {
        return deviceWifiStatus;
    }

    public void setDeviceWifiStatus(int deviceWifiStatus) {
        this.deviceWifiStatus = deviceWifiStatus;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        // Replaces the whole string at once; nothing checks its length, so callers keep one
        // character per outlet.
        this.deviceStatus = deviceStatus;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** One device per deviceId: the home lists drop doubles through a LinkedHashSet. */
    @Override
    public boolean equals(Object o) {
        // Compares deviceId only, so an updated copy with a new status equals the stale one, and
        // adding it to a set that already holds the stale one keeps the old object.
        return o instanceof DeviceEntity && deviceId.equals(((DeviceEntity) o).deviceId);
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, as hash-based collections require.
        return deviceId.hashCode();
    }
}
