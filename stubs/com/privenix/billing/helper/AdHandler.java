/*
 * Stand-in for the maker's billing library session (com.privenix.billing.helper.AdHandler), which
 * is not served. There is no billing connection, so reset and dispose do nothing.
 */
package com.privenix.billing.helper;

public class AdHandler {

    public void reset() {
    }

    public void dispose() {
    }
}
