/*
 * Checks CellLayout's cell search on a 3x2 grid. The first free area is found by scanning row by
 * row, a required cell pins where a span may start, spans and views that do not fit are refused,
 * and removing a view frees its cells.
 */
package com.albelio.launcher.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CellLayoutTest {
	@Test
	public void findsTheFirstVacantAreaRowByRow() {
		CellLayout cl = new CellLayout(RuntimeEnvironment.getApplication());
		cl.setGridSize(3, 2);
		int[] cell = new int[2];
		// A 2x1 view at (0, 0) leaves (2, 0) and the whole second row free.
		assertTrue(cl.addViewToCellLayout(new View(cl.getContext()), -1, 1, new CellLayout.LayoutParams(0, 0, 2, 1), true));
		assertTrue(cl.findCellForSpan(cell, 1, 1, -1, -1, cl.occupied));
		assertArrayEquals(new int[] {2, 0}, cell);
		// A 2x1 area no longer fits on the first row.
		assertTrue(CellLayout.findVacantCell(cell, 2, 1, cl.countX, cl.countY, cl.occupied));
		assertArrayEquals(new int[] {0, 1}, cell);
		// One that must hold cell (2, 1) starts at (1, 1).
		assertTrue(cl.findCellForSpan(cell, 2, 1, 2, 1, cl.occupied));
		assertArrayEquals(new int[] {1, 1}, cell);
		// A 3x2 span would need the whole grid, which is partly taken.
		assertFalse(cl.findCellForSpan(cell, 3, 2, -1, -1, cl.occupied));
		// Cells outside the grid are refused; removing a view frees its cells.
		assertFalse(cl.addViewToCellLayout(new View(cl.getContext()), -1, 2, new CellLayout.LayoutParams(2, 1, 2, 1), true));
		cl.removeView(cl.getChildAt(1, 0));
		// With the 2x1 view gone, row 0 is empty again, so a 3x1 area fits at (0, 0).
		assertTrue(CellLayout.findVacantCell(cell, 3, 1, cl.countX, cl.countY, cl.occupied));
		assertArrayEquals(new int[] {0, 0}, cell);
	}
}
