/*
 * Builds the "query status" request for a device's identity details, with keys named through
 * fastjson annotations. The constructor fixes Service and adds one ParamsBean whose seven keys all
 * default to "?": vendor, product name, device name, serial number, address, firmware version and
 * hardware version. One constructor call therefore yields a request asking for every field at
 * once. DeviceInfoResulte reads the reply under the same keys.
 */
package com.telvovel.qutigerlink.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备信息实体类
 */
public class DeviceInfoBean {
    /**
     * Service : query status
     * params : [{"Device Vendor":"?", ...}]
     */

    @JSONField(name = "Target")
    private String Target;
    @JSONField(name = "Source")
    private String Source;
    @JSONField(name = "Service")
    private String Service;
    /**
     * The list is created here so the constructor can add to it. Replacing it through setParams
     * drops the seeded entry.
     */
    private List<ParamsBean> params = new ArrayList<>();

    /**
     * Example: new DeviceInfoBean("A", "B") gives params a list of size one whose ParamsBean holds
     * "?" in all seven keys. Setting any one of them afterwards changes only the value sent for
     * that key.
     */
    public DeviceInfoBean(String target, String source) {
        Target = target;
        Source = source;
        Service = "query status";
        ParamsBean paramsBean = new ParamsBean();
        params.add(paramsBean);
    }

    public String getTarget() {
        return Target;
    }

    public void setTarget(String Target) {
        this.Target = Target;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String Source) {
        this.Source = Source;
    }

    public String getService() {
        return Service;
    }

    public void setService(String Service) {
        this.Service = Service;
    }

    public List<ParamsBean> getParams() {
        return params;
    }

    public void setParams(List<ParamsBean> params) {
        this.params = params;
    }

    /**
     * Each annotation spells the exact wire key, including spacing and casing, such as "Device
     * Serial number" with lower-case number and "Device address" with lower-case address.
     * DeviceInfoResulte uses the same spellings, so a change here has to be mirrored there.
     */
    public static class ParamsBean {
        @JSONField(name = "Device Vendor")
        private String DeviceVendor = "?";
        @JSONField(name = "Product Name")
        private String ProductName = "?";
        @JSONField(name = "Device Name")
        private String DeviceName = "?";
        @JSONField(name = "Device Serial number")
        private String DeviceSerialNumber = "?";
        @JSONField(name = "Device address")
        private String DeviceAddress = "?";
        @JSONField(name = "Firmware Version")
        private String FirmwareVersion = "?";
        @JSONField(name = "Hardware Version")
        private String HardwareVersion = "?";

        public String getDeviceVendor() {
            return DeviceVendor;
        }

        public void setDeviceVendor(String deviceVendor) {
            this.DeviceVendor = deviceVendor;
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

        public String getDeviceSerialNumber() {
            return DeviceSerialNumber;
        }

        public void setDeviceSerialNumber(String deviceSerialNumber) {
            this.DeviceSerialNumber = deviceSerialNumber;
        }

        public String getDeviceAddress() {
            return DeviceAddress;
        }

        public void setDeviceAddress(String deviceAddress) {
            this.DeviceAddress = deviceAddress;
        }

        public String getFirmwareVersion() {
            return FirmwareVersion;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.FirmwareVersion = firmwareVersion;
        }

        public String getHardwareVersion() {
            return HardwareVersion;
        }

        public void setHardwareVersion(String hardwareVersion) {
            this.HardwareVersion = hardwareVersion;
        }
    }
}
