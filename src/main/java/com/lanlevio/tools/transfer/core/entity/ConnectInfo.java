/*
 * Plain mutable holder for an account, password, device id, device IP and device type.
 */
package com.lanlevio.tools.transfer.core.entity;

public class ConnectInfo {
    public String account;
    public String password;
    public String deviceId;
    public String deviceIp;
    public int deviceType;
}
