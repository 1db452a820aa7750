/*
 * Holds a device's reply to the identity query, read through Gson under the same seven spaced keys
 * that DeviceInfoBean sends. Target, Service and Source map directly to same-named keys. params is
 * a list of ParamsBean entries holding vendor, address, name, serial number, firmware and hardware
 * version, and product name. Both classes override toString so the whole reply prints as one
 * readable string.
 */
package com.telvovel.qutigerlink.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 设备信息结果实体类
 */
public class DeviceInfoResulte {

    @SerializedName("Target")
    private String Target;
    @SerializedName("Service")
    private String Service;
    @SerializedName("Source")
    private String Source;
    /**
     * No annotation is needed because the Java field name already equals the key params. Gson
     * leaves the field null when the reply has no such array.
     */
    private List<ParamsBean> params;

    public String getTarget() {
        return Target;
    }

    public void setTarget(String Target) {
        this.Target = Target;
    }

    public String getService() {
        return Service;
    }

    public void setService(String Service) {
        this.Service = Service;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String Source) {
        this.Source = Source;
    }

    public List<ParamsBean> getParams() {
        return params;
    }

    public void setParams(List<ParamsBean> params) {
        this.params = params;
    }

    /**
     * Prints the list through List.toString, which calls each ParamsBean.toString. For one entry
     * the result looks like DeviceInfoResulte{Target='A', Service='S', Source='B',
     * params=[ParamsBean{...}]}, and a null list prints as params=null.
     */
    @Override
    public String toString() {
        return "DeviceInfoResulte{" +
                "Target='" + Target + '\'' +
                ", Service='" + Service + '\'' +
                ", Source='" + Source + '\'' +
                ", params=" + params +
                '}';
    }

    /**
     * Every field stays null when its key is absent from the reply, so code reading a getter has
     * to allow for null.
     */
    public static class ParamsBean {
        @SerializedName("Device Vendor")
        private String DeviceVendor;
        @SerializedName("Device address")
        private String DeviceAddress;
        @SerializedName("Device Name")
        private String DeviceName;
        @SerializedName("Device Serial number")
        private String DeviceSerialNumber;
        @SerializedName("Firmware Version")
        private String FirmwareVersion;
        @SerializedName("Hardware Version")
        private String HardwareVersion;
        @SerializedName("Product Name")
        private String ProductName;

        public String getFirmwareVersion() {
            return FirmwareVersion;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.FirmwareVersion = firmwareVersion;
        }

        public String getDeviceSerialNumber() {
            return DeviceSerialNumber;
        }

        public void setDeviceSerialNumber(String deviceSerialNumber) {
            this.DeviceSerialNumber = deviceSerialNumber;
        }

        public String getDeviceVendor() {
            return DeviceVendor;
        }

        public void setDeviceVendor(String deviceVendor) {
            this.DeviceVendor = deviceVendor;
        }

        public String getDeviceAddress() {
            return DeviceAddress;
        }

        public void setDeviceAddress(String deviceAddress) {
            this.DeviceAddress = deviceAddress;
        }

        public String getProductName() {
            return ProductName;
        }

        public void setProductName(String productName) {
            this.ProductName = productName;
        }

        public String getDeviceName() {
            return DeviceName;
        }

        public void setDeviceName(String deviceName) {
            this.DeviceName = deviceName;
        }

        public String getHardwareVersion() {
            return HardwareVersion;
        }

        public void setHardwareVersion(String hardwareVersion) {
            this.HardwareVersion = hardwareVersion;
        }

        /**
         * Labels are written in a spaced, readable form rather than as field names. A null field
         * prints as the text null inside the quotes, for example Device Name='null'.
         */
        @Override
        public String toString() {
            return "ParamsBean{" +
                    "Firmware Version='" + FirmwareVersion + '\'' +
                    ", DeviceSerial Number='" + DeviceSerialNumber + '\'' +
                    ", Device Vendor='" + DeviceVendor + '\'' +
                    ", Device Address='" + DeviceAddress + '\'' +
                    ", Product Name='" + ProductName + '\'' +
                    ", Device Name='" + DeviceName + '\'' +
                    ", Hardware Version='" + HardwareVersion + '\'' +
                    '}';
        }
    }
}
