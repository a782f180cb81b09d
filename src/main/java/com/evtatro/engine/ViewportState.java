/*
 * Grid of 32-pixel cells laid over the view, with one occupancy flag per cell. It is used to place
 * drops at random and to map positions back to rows. resize must run first: it sets the cell
 * counts, allocates the flags and fixes the scale from cells to view coordinates. In those
 * coordinates x runs from -width to +width and y runs from +height down to -height. All the random
 * helpers share one static Random.
 */
package com.evtatro.engine;

import android.graphics.Point;

import java.util.Random;

public final class ViewportState { 

	public static Random random = new Random();

	private int[] occupied = null;
	private int columns = 1;
	private int rows = 1;
	private int cellCount = 1;
	private float width = 1.0f;
	private float height = 1.0f;
	private float cellWidth = 1.0f;
	private float cellHeight = 1.0f;
	private float scroll = 0.0f;
	
	/** ---------------------------------------------------------------------
	 * getters
	 */
	public final int getColumns() { 
		return columns;
		}
	
	public final float getHeight() {
		return height;
		}

	public final float getScroll() {
		return scroll;
		}

	/** ---------------------------------------------------------------------
	 * setters
	 */
	public final void setScroll(float s) { 
		scroll = s;
		}

	/** ---------------------------------------------------------------------
	 * random
	 */
	public final int randomRow() { 
		return random.nextInt(rows);
		}
	
	public final boolean isOccupied(int c, int r) {
		// A cell out of range, or any cell before the grid is sized, reads as free, and the two
		// setters below ignore such cells.
		if (	occupied !=null
			&&	c >= 0 && c < columns
			&&	r >= 0 && r < rows ) {
			return occupied[columns * r + c] > 0;
			}
		return false;
		}
	
	public final void markOccupied(int c, int r) {
		if (	occupied !=null
			&&	c >= 0 && c < columns
			&&	r >= 0 && r < rows ) {
			occupied[columns * r + c] = 1;
			}
		}

	public final void clearOccupied(int c, int r) {
		if (	occupied !=null
			&&	c >= 0 && c < columns
			&&	r >= 0 && r < rows ) {
			occupied[columns * r + c] = 0;
			}
		}

	public final float dropX(int c, boolean centred) {
		// Cell c covers x from c*cellWidth - width to (c+1)*cellWidth - width; for example, 480
		// pixels give 15 columns, and with width 1 cellWidth is 2/15, so dropX(0, true) is about
		// -0.933.
		return ((centred ? .5f : random.nextFloat()) + c) * cellWidth - width;
		}

	public final float dropY(int r) {
		// Row 0 is the top band; with height 1.5 and 25 rows, cellHeight is 0.12, so row 2 gives a
		// y between 1.14 and 1.26.
		return height - (r + random.nextFloat()) * cellHeight;
		}
	
	public final int toRow(float y) {
		// The inverse of dropY, truncated toward zero; with the numbers above, y = 1.2 gives (1.5
		// - 1.2) / 0.12 = 2.5, which becomes row 2.
		return (int) ((height - y) / cellHeight);
		}

	/** ---------------------------------------------------------------------
	 * tries up to 20 random cells and stores the first free one in p
	 */
	public final void pickFreeCell(Point p) {
		// When all 20 tries land on occupied cells, p keeps its previous values.
		for (int i = 0; i < 20; i++) {
			int c = random.nextInt(columns);
			int r = random.nextInt(rows);
			if (!isOccupied(c,r)) {
				p.x = c;
				p.y = r;
				break;
				}
			}
		}
	
	public final void resize(int width, int height, float viewWidth, float viewHeight) {
		
		// Columns are capped at RainRenderer.initialDropCount. A width or height under 32 pixels
		// gives zero columns or rows, and Random.nextInt throws for a zero bound in randomRow and
		// pickFreeCell.
		columns = width / 32;
		if (columns > RainRenderer.initialDropCount) {
			columns = RainRenderer.initialDropCount;	
		}

		rows = height / 32;
		cellCount = columns * rows;
		occupied = new int[cellCount];
		
		for (int i=0; i < cellCount; i++) {
			occupied[i] = 0;
			}

		this.width = viewWidth;
		this.height = viewHeight;
		// The factor 2 is there because each axis spans from -size to +size.
		this.cellWidth = this.width * 2.0f / columns;
		this.cellHeight = this.height * 2.0f / rows;
		}
	}
