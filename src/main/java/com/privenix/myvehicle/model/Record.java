/*
 * Plain data holder: row id (default -1), title, count and timestamp.
 */
package com.privenix.myvehicle.model;

public class Record {

    public Long rowId = -1L;
    public String title;
    public int count;
    public long timestamp;
}
