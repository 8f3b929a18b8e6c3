// Stand-in for the OS wrapper around the status bar service (com.oplus.wrapper.app): forwards to the
// framework StatusBarManager it wraps.
package com.oplus.wrapper.app;

public class StatusBarManager {
    private final android.app.StatusBarManager manager;

    public StatusBarManager(android.app.StatusBarManager manager) {
        this.manager = manager;
    }

    /** Collapses the notification shade and quick settings. */
    public void collapsePanels() {
        manager.collapsePanels();
    }
}
