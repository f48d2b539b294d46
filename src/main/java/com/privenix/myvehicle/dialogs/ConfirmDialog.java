package com.privenix.myvehicle.dialogs;

/**
 * Confirmation dialog callbacks.
 */
public class ConfirmDialog {

    /**
     * The same callback as DialogCallbacks.RefreshListener, under the name InsuranceActivity
     * uses.
     */
    public interface DateSelectionListener extends DialogCallbacks.RefreshListener {
    }
}
