/*
 * Holds one saved record as a plain value. The constructor sets each field once and the getters
 * only read them; there are no setters. The list adapter shows and deletes records through it and
 * passes every field to the details screen as an intent extra.
 */
package com.norvofen.wayjjang;

/**
 * One BEACONLIST record, its fields in the table's column order.
 */
public class BeaconVO {
    /**
     * Also the key a record is deleted by: the list adapter removes the rows whose starttime
     * equals this value.
     */
    private long startTime;
    private long overTime;
    private String pictureUri;
    /**
     * Sent as the addressX extra, which the map screen reads as latitude; locationY goes as
     * addressY, the longitude.
     */
    private double locationX;
    private double locationY;
    private String buildingName;
    private String url;
    private String memo;
    private int star;

    public BeaconVO(long startTime, long overTime, String pictureUri, double locationX, double locationY,
                    String buildingName, String url, String memo, int star) {
        this.startTime = startTime;
        this.overTime = overTime;
        this.pictureUri = pictureUri;
        this.locationX = locationX;
        this.locationY = locationY;
        this.buildingName = buildingName;
        this.url = url;
        this.memo = memo;
        this.star = star;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getOverTime() {
        return overTime;
    }

    public String getPictureUri() {
        return pictureUri;
    }

    public double getLocationX() {
        return locationX;
    }

    public double getLocationY() {
        return locationY;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getUrl() {
        return url;
    }

    public String getMemo() {
        return memo;
    }

    public int getStar() {
        return star;
    }
}
