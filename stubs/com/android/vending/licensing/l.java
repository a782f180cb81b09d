package com.android.vending.licensing;

/**
 * Stand-in for the licensing library's callback type, which can't be had here: the two answers a
 * licence server gives.
 */
public interface l {

    void allow();

    void dontAllow();
}
