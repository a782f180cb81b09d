/*
 * Each update() either tries to place an unseen drop or moves a visible one. It keeps the state's
 * grid marks in step with the drop: the cell it is in stays marked, and the old cell is cleared on
 * each row change and when the drop leaves.
 */
package com.evtatro.engine;

import android.graphics.Point;

/**
 * A drop on the glass. An unseen drop appears in a free cell of the grid, at a chance per frame
 * that grows with density, slides down at a pace set by speed while marking the cell it is in,
 * and frees it and starts over once it has left the bottom.
 */
final class RainDrop {
    /** The density setting, 0 to 10. */
    static int density = 5;
    /** The speed setting divided by 5, so 1.0 is the default pace. */
    static float speed = 1.0f;

    final int index;
    boolean visible = false;
    float x;
    float y;
    float z = 0.0f;
    float scaleX;
    float scaleY;
    float scaleZ = 1.0f;
    final float[] color = {0.85f, 0.9f, 1.0f, 0.8f};
    private final Point cell = new Point();
    private float pace;

    RainDrop(int index) {
        this.index = index;
    }

    /** Forgets the drop after a size change; the resized grid has no marks. */
    void reset() {
        visible = false;
    }

    void update(ViewportState state) {
        if (!visible) {
            // The chance per frame is density in 200. A density of 5 gives 2.5%, 10 gives 5%, and
            // 0 never places a drop.
            if (ViewportState.random.nextInt(200) >= density) {
                return;
            }
            // With the -1 preset, a negative x means no free cell was picked, and the drop stays
            // unseen this frame.
            cell.set(-1, -1);
            state.pickFreeCell(cell);
            if (cell.x < 0) {
                return;
            }
            state.markOccupied(cell.x, cell.y);
            x = state.dropX(cell.x, false);
            y = state.dropY(cell.y);
            // The width runs from 0.02 to 0.05 and the height is 1.3 times the width. The pace
            // runs from 0.002 to 0.008 per frame before speed is applied.
            scaleX = 0.02f + 0.03f * ViewportState.random.nextFloat();
            scaleY = scaleX * 1.3f;
            pace = 0.002f + 0.006f * ViewportState.random.nextFloat();
            visible = true;
            return;
        }
        y -= pace * speed;
        int row = state.toRow(y);
        // Crossing into a new row moves the mark, so each drop holds at most one marked cell.
        if (row != cell.y) {
            state.clearOccupied(cell.x, cell.y);
            cell.y = row;
            state.markOccupied(cell.x, cell.y);
        }
        if (y + scaleY < -state.getHeight()) {
            // Clearing the last mark lets the cell be picked again once the drop goes unseen.
            state.clearOccupied(cell.x, cell.y);
            visible = false;
        }
    }
}
