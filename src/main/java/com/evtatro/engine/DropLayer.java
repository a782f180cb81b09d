/*
 * Lets each drop or particle swap in its own colour array, by reference, before it is drawn.
 */
package com.evtatro.engine;

/**
 * The drop sprite's quad; each drop or particle sets its own colour before it is drawn.
 */
final class DropLayer extends BackgroundLayer {

    void setColor(float[] color) {
        this.color = color;
    }
}
