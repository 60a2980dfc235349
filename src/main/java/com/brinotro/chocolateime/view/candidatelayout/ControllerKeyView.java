/*
 * Builds a strip of controller keys at runtime and routes their clicks to one listener by key id.
 * Each add call creates a KeyView styled from the theme, stores it in a map under its id and
 * appends it to the layout with equal weight. setKeyVisibility and removeKey look the view up by
 * that id and do nothing for unknown ids.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brinotro.chocolateime.theme.Theme;
import com.brinotro.chocolateime.settings.PopupUtils;

import java.util.HashMap;
import java.util.Map;

public class ControllerKeyView extends LinearLayout
{
    private Resources resources;

    private Drawable background;

    private Drawable keyDrawable;

    /**
     * Maps each key id to its record. A repeated id replaces the record, but the earlier view
     * stays in the layout and can no longer be reached through this map.
     */
    private Map<Integer, KeyItem> keys;

    private OnKeyClickListener keyClickListener;

    public ControllerKeyView(final Context context)
    {
        this(context, null);
    }

    public ControllerKeyView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        keys = new HashMap<Integer, KeyItem>();
        resources = getResources();
        background = getBackground();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(PopupUtils.wrapDrawable(background));
        } else {
            setBackgroundDrawable(PopupUtils.wrapDrawable(background));
        }

    }

    public void setOnKeyClickListener(final OnKeyClickListener listener)
    {
        this.keyClickListener = listener;
    }

    public void setKeyVisibility(final int keyId, final int visibility)
    {
        KeyItem item = keys.get(keyId);
        if (item != null)
        {
            item.view.setVisibility(visibility);
        }
    }

    public void removeKey(final int keyId)
    {
        KeyItem item = keys.get(keyId);
        if (item != null)
        {
            this.removeView(item.view);
            keys.remove(keyId);
        }
    }

    /**
     * add a text key to the controller layout
     */
    public void addLabelKey(final int keyId, final CharSequence label)
    {
        addKey(keyId, -1, label, null);
    }

    /**
     * add a icon key to the controller layout
     */
    public void addIconKey(final int keyId, final Drawable icon)
    {
        addKey(keyId, -1, null, icon);
    }

    /**
     * A non-empty label takes precedence; otherwise the icon is used, and with neither the view
     * keeps its defaults.
     */
    private void addKey(final int keyId, final int extraWidth, final CharSequence label, final Drawable icon)
    {
        KeyItem item = new KeyItem();
        item.id = keyId;
        item.label = label;
        item.icon = icon;

        KeyView view = new KeyView(getContext());
        view.setId(keyId);
        Drawable d = Theme.keyBackground;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(PopupUtils.wrapDrawable(d));
        } else {
            view.setBackgroundDrawable(PopupUtils.wrapDrawable(d));
        }
        view.setTextColor(Theme.keyTextColor);
        if (label != null && label.length() > 0)
        {
            view.setLabel(label);
            view.setIcon(null);
        }
        else if (icon != null)
        {
            view.setLabel("");
            view.setIcon(icon);
        }
        // Each key gets its own handler holding the id, so the listener learns which key was
        // clicked without inspecting the view.
        view.setOnClickListener(new KeyClickHandler(keyId));
        // The record is stored before item.view is set; the map holds the same object, so the
        // assignment below is still visible through it.
        keys.put(item.id, item);

        item.view = view;

        /*
         * 现在我们已经创建了视图，让我们将其添加到布局中
         */

        LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1.0f);

        // Full width, zero height and weight 1: in a vertical layout each key gets an equal share
        // of the height.
        addView(view, layoutParameters);
    }

    private class KeyClickHandler implements OnClickListener
    {
        private int keyId;

        public KeyClickHandler(final int keyId)
        {
            super();
            this.keyId = keyId;
        }

        /**
         * Does nothing when no listener is set, and the listener's boolean result is ignored.
         */
        public void onClick(final View view)
        {
            if (keyClickListener != null)
            {
                keyClickListener.onKeyClick(keyId);
            }
        }

    }

    private static class KeyItem
    {
        KeyView view;

        int id;

        CharSequence label;

        Drawable icon;
    }

    public interface OnKeyClickListener
    {
        boolean onKeyClick(final int keyId);
    }
}
