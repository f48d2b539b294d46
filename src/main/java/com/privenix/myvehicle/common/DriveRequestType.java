package com.privenix.myvehicle.common;

/**
 * What GoogleBackUpActivity is asked to do, passed as its "type" extra.
 */
public enum DriveRequestType {
    RESTORE
}
