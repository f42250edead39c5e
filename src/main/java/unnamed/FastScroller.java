/*
 * Draws the bar from onSizeChanged's rectangle and the adapter's sections, and maps touches on it
 * to list positions. A down inside the bar starts touch handling, and every later move then calls
 * scrollTo. scrollTo picks a section, selects its first list position and redraws, while an up or
 * cancel clears the section. currentSection and touching are shared between the touch code and
 * draw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

/**
 * The index bar a list draws over its right edge: the sections of its adapter (a SectionIndexer)
 * one under another. Touching or dragging along the bar scrolls the list to the section under the
 * finger, whose name shows large in the middle until the finger lifts.
 */
public class FastScroller {
	private final AbsListView listView;
	/**
	 * Scales the dp sizes used for the bar, the text and the centre box into pixels.
	 */
	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bar = new RectF();
	private SectionIndexer indexer;
	/**
	 * Stays null until an indexing adapter is set; contains is false until then, so touches pass
	 * through to the list.
	 */
	private Object[] sections;
	/**
	 * -1 when no section is shown; it holds a section only while the bar is touched.
	 */
	private int currentSection = -1;
	private boolean touching;

	public FastScroller(Context context, AbsListView listView) {
		this.listView = listView;
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof SectionIndexer) {
			indexer = (SectionIndexer) adapter;
			// Sections are read once here, so a later change in the indexer's sections is seen
			// only after this is called again.
			sections = indexer.getSections();
		}
	}

	public void onSizeChanged(int w, int h) {
		// The bar is 20dp wide with 4dp margins. At density 2 and a width of 1080, it runs from x
		// 1032 to 1072.
		bar.set(w - 24 * density, 4 * density, w - 4 * density, h - 4 * density);
	}

	public boolean contains(float x, float y) {
		return sections != null && bar.contains(x, y);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (contains(ev.getX(), ev.getY())) {
					touching = true;
					scrollTo(ev.getY());
					return true;
				}
				// A down outside the bar is not taken, so the list scrolls normally.
				break;
			case MotionEvent.ACTION_MOVE:
				if (touching) {
					scrollTo(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (touching) {
					touching = false;
					currentSection = -1;
					// Redraws to clear the large section name.
					listView.invalidate();
					return true;
				}
				break;
		}
		return false;
	}

	private void scrollTo(float y) {
		// Maps y to a section. With 26 sections and a 520px bar starting at top 8, y 108 gives
		// (100 * 26 / 520) = 5. The clamp below handles drags above or below the bar.
		int section = (int) ((y - bar.top) * sections.length / bar.height());
		currentSection = Math.max(0, Math.min(sections.length - 1, section));
		listView.setSelection(indexer.getPositionForSection(currentSection));
		listView.invalidate();
	}

	public void draw(Canvas canvas) {
		// Nothing is drawn without sections, or before onSizeChanged has given the bar a size.
		if (sections == null || sections.length == 0 || bar.isEmpty()) {
			return;
		}
		paint.setColor(touching ? 0x66000000 : 0x22000000);
		canvas.drawRoundRect(bar, 6 * density, 6 * density, paint);
		float slot = bar.height() / sections.length;
		paint.setColor(touching ? Color.WHITE : 0xFF444444);
		// Each name's text is capped at 80% of its slot or at 12dp, whichever is smaller.
		paint.setTextSize(Math.min(slot * 0.8f, 12 * density));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < sections.length; i++) {
			// The baseline sits 0.8 of the way down slot i.
			canvas.drawText(String.valueOf(sections[i]), bar.centerX(), bar.top + slot * (i + 0.8f), paint);
		}
		if (currentSection >= 0) {
			float size = 64 * density;
			// A 64dp box centred in the list shows the section being touched.
			float left = (listView.getWidth() - size) / 2;
			float top = (listView.getHeight() - size) / 2;
			paint.setColor(0x99000000);
			canvas.drawRoundRect(new RectF(left, top, left + size, top + size), 8 * density, 8 * density, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(40 * density);
			canvas.drawText(String.valueOf(sections[currentSection]), left + size / 2, top + size * 0.72f, paint);
		}
	}
}
