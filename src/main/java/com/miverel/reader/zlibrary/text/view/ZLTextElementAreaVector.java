/*
 * A page's list of element areas, searched by point so a touch can be mapped to an element.
 */
package com.miverel.reader.zlibrary.text.view;

import java.util.ArrayList;

public final class ZLTextElementAreaVector extends ArrayList<ZLTextElementArea> {
	/** The area under the point, else the nearest one on the same line, else null. */
	public ZLTextElementArea find(int x, int y) {
		ZLTextElementArea nearest = null;
		int distance = Integer.MAX_VALUE;
		for (ZLTextElementArea area : this) {
			if (area.contains(x, y)) {
				return area;
			}
			if (y >= area.YStart && y <= area.YEnd) {
				// Gap to the nearer horizontal edge; for x = 50, areas spanning 10–40 and 55–90
				// give 10 and 5, so the second wins. On equal gaps the earlier area stays.
				final int d = Math.min(Math.abs(x - area.XStart), Math.abs(x - area.XEnd));
				if (d < distance) {
					distance = d;
					nearest = area;
				}
			}
		}
		return nearest;
	}
}
