package com.renmevan.vo;

/**
 * A saved chart file and whether it is marked in the chart grid.
 */
public class Chart {
    private String fileName;
    private boolean status;

    public Chart(String fileName, boolean status) {
        this.fileName = fileName;
        this.status = status;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
