/*
 * Each update() moves the streak down by its pace times the shared speed, and respawns it once it
 * is out of view.
 */
package com.evtatro.engine;

/**
 * A falling streak of rain; it starts again at the top, at a new place and depth, once it has
 * fallen out of the view.
 */
final class Particle {
    float x;
    /**
     * Negative infinity stays below any bound, so the first update() always places the particle.
     */
    float y = Float.NEGATIVE_INFINITY;
    float z;
    float scaleX = 0.004f;
    float scaleY;
    float scaleZ = 1.0f;
    final float[] color = {0.8f, 0.85f, 0.95f, 0.5f};
    private float pace;

    void update(ViewportState state) {
        y -= pace * RainDrop.speed;
        if (y + scaleY < -state.getHeight()) {
            x = state.dropX(ViewportState.random.nextInt(state.getColumns()), false);
            // The length factor runs from 0.04 to 0.08. Starting y at height plus scaleY brings
            // the streak in from just above the top.
            scaleY = 0.04f + 0.04f * ViewportState.random.nextFloat();
            y = state.getHeight() + scaleY;
            // Visible depth runs from z=2 to z=-2.
            z = 4.0f * ViewportState.random.nextFloat() - 2.0f;
            // The pace runs from 0.04 to 0.07 per frame at the default speed.
            pace = 0.04f + 0.03f * ViewportState.random.nextFloat();
        }
    }
}
