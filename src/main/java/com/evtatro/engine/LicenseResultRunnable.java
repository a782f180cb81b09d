/*
 * Wraps a call to LimitedSettings.showLicenseResult for one settings screen, so it can be posted
 * to a handler and run later.
 */
package com.evtatro.engine;

final class LicenseResultRunnable implements Runnable {
    final LimitedSettings settings;

    LicenseResultRunnable(LimitedSettings settings) {
        this.settings = settings;
    }

    public void run() {
        LimitedSettings.showLicenseResult(settings);
    }
}
