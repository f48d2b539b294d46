/*
 * Holds one shared static DateFormat, null until some code assigns it.
 */
package com.privenix.myvehicle.model;

import java.text.DateFormat;

/**
 * Common Date Formats
 */

public class DateFormats {

    public static DateFormat dateFormat;
}
