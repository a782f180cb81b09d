/*
 * Keeps one checker per instance and one limited flag shared by every instance. refresh() starts a
 * check with this object as the callback, so allow() and dontAllow() clear or set the flag.
 * checkLicense() lets another callback take the answer instead. After release() drops the checker,
 * no check starts.
 */
package com.evtatro.engine;

import android.app.Application;
import android.content.Context;

import com.android.vending.licensing.LicenseChecker;

/**
 * Asks the licence server through its checker; a refusing answer to refresh() puts the whole app
 * in limited mode, which isLimited() reports.
 */
final class DisplayHelper implements com.android.vending.licensing.l {
    /**
     * The flag is static and volatile because the answer may arrive on another thread while other
     * code reads it. It starts false, so the app is unlimited until a refusal arrives.
     */
    private static volatile boolean limited = false;
    private LicenseChecker checker;

    DisplayHelper(Context context, Application owner) {
        checker = new LicenseChecker(context);
    }

    static boolean isLimited() {
        return limited;
    }

    /** Starts a check whose answer goes to the given callback; false when none could start. */
    boolean checkLicense(com.android.vending.licensing.l callback) {
        if (checker == null) {
            return false;
        }
        checker.checkAccess(callback);
        return true;
    }

    /** Starts a check whose answer sets limited mode. */
    void refresh() {
        checkLicense(this);
    }

    void release() {
        if (checker != null) {
            checker.onDestroy();
            checker = null;
        }
    }

    public void allow() {
        limited = false;
    }

    public void dontAllow() {
        limited = true;
    }
}
