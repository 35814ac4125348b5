package com.lanlevio.tools.transfer.core.entity;

import java.util.Objects;

/**
 * A file on the device, as it is listed, chosen and sent: path, name, size and type (0 image,
 * 1 video, 2 audio, 3 app), the day it was made, and for a header the protocol code and the
 * number of files in the batch. Two are equal when their paths are.
 */
public class FileInfo {
    private String filePath;
    private String fileName;
    private long fileSize;
    private String sizeDesc;
    private int fileType;
    private String createTime;
    private int code;
    private int totalFileNumber;

    public FileInfo() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getSizeDesc() {
        return sizeDesc;
    }

    public void setSizeDesc(String sizeDesc) {
        this.sizeDesc = sizeDesc;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getTotalFileNumber() {
        return totalFileNumber;
    }

    public void setTotalFileNumber(int totalFileNumber) {
        this.totalFileNumber = totalFileNumber;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileInfo && Objects.equals(filePath, ((FileInfo) o).filePath);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(filePath);
    }
}
