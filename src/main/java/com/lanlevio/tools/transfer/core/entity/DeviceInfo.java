/*
 * Holds the introduction a phone sends first, code 1001 and its device name, serialized to JSON by
 * fastjson.
 */
package com.lanlevio.tools.transfer.core.entity;

/**
 * The peer's introduction (code 1001): its name.
 */
public class DeviceInfo {
    private int code;
    private String deviceName;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
