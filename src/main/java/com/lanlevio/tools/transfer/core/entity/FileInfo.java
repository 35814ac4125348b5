package com.lanlevio.tools.transfer.core.entity;

/**
 * A file on the device: its path, size and type.
 */
public class FileInfo {
    private String filePath;
    private long fileSize;
    private int fileType;

    public FileInfo() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
