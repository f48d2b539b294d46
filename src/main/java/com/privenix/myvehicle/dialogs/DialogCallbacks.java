package com.privenix.myvehicle.dialogs;

/**
 * Callbacks that the app's dialogs make to their host activity.
 */
public class DialogCallbacks {

    /**
     * The host reloads its list after a confirmed change.
     */
    public interface RefreshListener {
        void refreshList();
    }
}
