/*
 * parse reads the JSON once into plain fields, scaling sizes at that point. createDrawable builds
 * a new GradientDrawable from those fields on every call, so views never share one. Errors come
 * out of parse as JSONException, except for an unknown orientation name.
 */
package com.brinotro.chocolateime.theme.json;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;

import com.brinotro.chocolateime.ChocolateIME;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shape a theme describes in JSON instead of an image, e.g.
 * {"shape":"rectangle", "colors":["#FF303030","#FF101010"], "orientation":"TOP_BOTTOM",
 * "corner":12, "stroke":{"width":3, "color":"#80FFFFFF"}}. "shape" is rectangle (default) or
 * oval; "color" is one fill colour, "colors" a gradient. Sizes are pixels of 480-dpi art, scaled
 * to the screen like the theme's images.
 */
public class JsonDrawableSpec {

	private int shape;
	private int[] colors;
	private GradientDrawable.Orientation orientation;
	private float corner;
	private int strokeWidth;
	private int strokeColor;

	public static JsonDrawableSpec parse(JSONObject json) throws JSONException {
		JsonDrawableSpec spec = new JsonDrawableSpec();
		// Anything other than exactly oval, including a missing or misspelled shape, gives a
		// rectangle.
		spec.shape = "oval".equals(json.optString("shape")) ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE;
		JSONArray colors = json.optJSONArray("colors");
		if (colors != null) {
			spec.colors = new int[colors.length()];
			for (int i = 0; i < colors.length(); i++) {
				spec.colors[i] = color(colors.getString(i));
			}
		} else {
			// Without colors, color is required: getString throws JSONException when it is absent.
			spec.colors = new int[] {color(json.getString("color"))};
		}
		// valueOf throws IllegalArgumentException, not JSONException, for a name outside
		// GradientDrawable.Orientation.
		spec.orientation = GradientDrawable.Orientation.valueOf(json.optString("orientation", "TOP_BOTTOM"));
		spec.corner = scale(json.optDouble("corner", 0));
		JSONObject stroke = json.optJSONObject("stroke");
		if (stroke != null) {
			// Rounded after scaling: width 3 gives 2 px at 320 dpi and 1 px at 160 dpi; a result
			// of 0 draws no stroke.
			spec.strokeWidth = Math.round(scale(stroke.getDouble("width")));
			spec.strokeColor = color(stroke.getString("color"));
		}
		return spec;
	}

	private static int color(String value) throws JSONException {
		try {
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			// Turns Color.parseColor's IllegalArgumentException into a JSONException, so callers
			// catch a single type.
			throw new JSONException("bad colour " + value);
		}
	}

	private static float scale(double px) {
		// DENSITY_XXHIGH is 480: a corner of 12 becomes 12*320/480 = 8 px on a 320-dpi screen.
		return (float) (px * ChocolateIME.densityDpi / DisplayMetrics.DENSITY_XXHIGH);
	}

	public Drawable createDrawable() {
		// A single colour gives a solid fill and orientation is ignored; two or more colours build
		// a gradient along orientation.
		GradientDrawable drawable = colors.length == 1 ? new GradientDrawable() : new GradientDrawable(orientation, colors);
		if (colors.length == 1) {
			drawable.setColor(colors[0]);
		}
		drawable.setShape(shape);
		drawable.setCornerRadius(corner);
		if (strokeWidth > 0) {
			drawable.setStroke(strokeWidth, strokeColor);
		}
		return drawable;
	}
}
