/*
 * allow() first records the grant with LimitedSettings. Both answers then post the screen's
 * licenseTimeout runnable to its handler.
 */
package com.evtatro.engine;

/**
 * Takes the licence server's answer for LimitedSettings and hands it to the screen's handler,
 * which may already be gone.
 */
final class LicenseCallback implements com.android.vending.licensing.l {
    final LimitedSettings settings;

    LicenseCallback(LimitedSettings settings) {
        this.settings = settings;
    }

    public void allow() {
        LimitedSettings.grantLicense(settings);
        post();
    }

    public void dontAllow() {
        post();
    }

    private void post() {
        // The handler is read once, so the null check and the post see the same value. With no
        // handler, the answer is dropped.
        android.os.Handler handler = settings.handler;
        if (handler != null) {
            handler.post(settings.licenseTimeout);
        }
    }
}
