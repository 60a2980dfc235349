/*
 * A plain view that paints either a text label or a drawable at its centre. One anti-aliased,
 * centred paint is used, and setTextColor changes its colour. Each setter invalidates, so the next
 * draw picks up the change.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brinotro.octopusime.R;

/**
 * A control key of the candidate bar: draws its label, or else its icon, centred.
 */
class KeyView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CharSequence label = "";
	private Drawable icon;

	KeyView(Context context) {
		super(context);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.key_text_size_medium_small));
	}

	void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	void setLabel(CharSequence text) {
		label = text;
		invalidate();
	}

	void setIcon(Drawable drawable) {
		icon = drawable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A non-empty label wins over the icon; a baseline of (height + textSize - descent) / 2
		// puts the text roughly at mid-height.
		if (label.length() > 0) {
			canvas.drawText(label.toString(), getWidth() / 2f, (getHeight() + paint.getTextSize() - paint.descent()) / 2, paint);
		} else if (icon != null) {
			// The icon keeps its intrinsic size unless the view is smaller, and is centred; a 48
			// px icon in a key 40 px wide is drawn 40 px wide.
			int w = Math.min(icon.getIntrinsicWidth(), getWidth());
			int h = Math.min(icon.getIntrinsicHeight(), getHeight());
			icon.setBounds((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
			icon.draw(canvas);
		}
	}
}
