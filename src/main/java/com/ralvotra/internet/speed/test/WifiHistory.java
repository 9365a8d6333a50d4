package com.ralvotra.internet.speed.test;

/**
 * One saved run: a row of tbl_history. The upload speed comes before the download speed, as
 * Database.getHistory passes them.
 */
public class WifiHistory {
    int id;
    String dt_date;
    String upSpeed;
    String downSpeed;

    public WifiHistory(int id, String dt_date, String upSpeed, String downSpeed) {
        this.id = id;
        this.dt_date = dt_date;
        this.upSpeed = upSpeed;
        this.downSpeed = downSpeed;
    }

    public int getId() {
        return id;
    }

    public String getDt_date() {
        return dt_date;
    }

    public String getUpSpeed() {
        return upSpeed;
    }

    public String getDownSpeed() {
        return downSpeed;
    }
}
