/*
 * Draws a grid of at most COLUMNS entries per row above a pressed key and tracks the selected
 * entry. show lays the grid out from the key's bounds and the keyboard's width. moveSelection maps
 * the finger's travel to a cell relative to the starting one. getSelectedText is read on lift.
 * Horizontal placement adds the keyboard view's offset in its window, taken from LatinIME, so the
 * grid lines up with the keys it covers.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.view.View;

/**
 * The key popup: a row (or rows of five) of entries over the pressed key, one of them selected.
 * The keyboard view moves the selection with the finger and commits the selected entry on lift.
 * The selection moves one entry as soon as the finger leaves the tap zone (the view decides
 * that), then one more per entry width or height. Source 1 (emoticons) is the two-row type; 7
 * and 8 (the bare 'a' and 'l' keys at the row ends) open the row from the key's left or right
 * edge; 9 (a symbol key, no values given) offers the key's character and its alternates.
 */
public class KeySwitchScale extends View {

	/**
	 * Entries per row; a popup with more values wraps into further rows of this width.
	 */
	static final int COLUMNS = 5;

	private Context context;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	String[] values;
	private int selected;
	private int start;
	private int type;
	private int columns, rows;
	private float cellWidth, cellHeight;
	private int left, drawY;

	public KeySwitchScale(Context context) {
		super(context);
		updateContext(context);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Takes the context whose display the popup is measured for. */
	public void updateContext(Context context) {
		this.context = context;
	}

	/** The popup has a context to measure and draw with. */
	public boolean isReady() {
		return context != null;
	}

	public void show(Keyboard.Key key, LatinKeyboard keyboard, String[] values, String selectedText, int source) {
		// With no values given, the key's own text comes first and its alternates follow, so 'e'
		// makes five entries: e, è, é, ê, ë.
		if (values == null) {
			String[] alternates = KeyCandidates.getAlternates(key.codes[0]);
			values = new String[1 + (alternates == null ? 0 : alternates.length)];
			values[0] = selectedText;
			for (int i = 1; i < values.length; i++) {
				values[i] = alternates[i - 1];
			}
		}
		this.values = values;
		type = source;
		selected = 0;
		// The selection starts on the entry equal to selectedText, or on the first entry when none
		// matches.
		for (int i = 0; i < values.length; i++) {
			if (selectedText.equals(values[i])) {
				selected = i;
				break;
			}
		}
		// start stays fixed for this popup, because moveSelection measures travel from it rather
		// than from the current selection.
		start = selected;
		columns = Math.min(values.length, COLUMNS);
		// Rows round up: 12 values in five columns make three rows, the last holding two.
		rows = (values.length + columns - 1) / columns;
		cellWidth = Math.max(key.width, 1);
		cellHeight = Math.max(key.height, 1);
		float width = columns * cellWidth;
		if (source == 7) {
			left = key.x;
		} else if (source == 8) {
			left = (int) (key.x + key.width - width);
		} else {
			// This centres the starting column over the key. For a key at x 300, 100 wide, with
			// 100-pixel cells and start 2: left = 350 - 2.5 × 100 = 100.
			left = (int) (key.x + key.width / 2f - (start % columns + 0.5f) * cellWidth);
		}
		// left is pulled back so the grid never passes the keyboard's minimum width, then floored
		// at 0, so a wide grid sticks to the left edge.
		left = (int) Math.max(0, Math.min(left, keyboard.getMinWidth() - width));
		left += LatinIME.getKeyboardOffsetX();
		// The grid sits rows × cellHeight above the key's top, floored at the keyboard's top, and
		// is then shifted by the view's top in its window.
		drawY = (int) Math.max(0, key.y - rows * cellHeight) - LatinIME.getKeyboardOffsetY();
		paint.setTextSize(cellHeight * 0.45f);
		invalidate();
	}

	public int getDrawY() {
		return drawY;
	}

	public int getValuesLength() {
		return values == null ? 0 : values.length;
	}

	public int getCurrentType() {
		return type;
	}

	/** Moves the selection by the finger's travel (dx, dy) from where the popup opened. */
	public void moveSelection(float dx, float dy) {
		if (values == null) {
			return;
		}
		int col = clamp(start % columns + steps(dx, cellWidth), columns - 1);
		int row = clamp(start / columns + steps(dy, cellHeight), rows - 1);
		// The last row may be partial, so a cell past the final value selects the final value
		// instead.
		selected = Math.min(row * columns + col, values.length - 1);
		invalidate();
	}

	/** The selected entry, "" when there is none. */
	public String getSelectedText() {
		return values == null ? "" : values[selected];
	}

	private static int steps(float distance, float cell) {
		// Any travel rounds up to a whole step: 1 pixel moves one cell, and 101 pixels with
		// 100-pixel cells moves two; the sign keeps the direction.
		return (int) (Math.signum(distance) * Math.ceil(Math.abs(distance) / cell));
	}

	private static int clamp(int value, int max) {
		return Math.max(0, Math.min(value, max));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view takes whatever size it is offered, since the grid is drawn at absolute offsets
		// inside that area.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (values == null) {
			return;
		}
		for (int i = 0; i < values.length; i++) {
			float x = left + (i % columns) * cellWidth;
			float y = (i / columns) * cellHeight;
			paint.setColor(i == selected ? Color.rgb(0x3f, 0x88, 0xf2) : Color.rgb(0xf2, 0xf2, 0xf2));
			canvas.drawRect(x, y, x + cellWidth, y + cellHeight, paint);
			paint.setColor(i == selected ? Color.WHITE : Color.BLACK);
			// The baseline at 0.65 of the cell, with a text size of 0.45 of the cell set in show,
			// puts the glyphs near the cell's vertical middle.
			canvas.drawText(values[i], x + cellWidth / 2, y + cellHeight * 0.65f, paint);
		}
	}
}
