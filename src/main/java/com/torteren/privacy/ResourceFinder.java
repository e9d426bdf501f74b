/*
 * Lookup contract that resolves resources by string name rather than compiled id, covering text,
 * formatted strings, drawables, colors, layouts, view ids, styleable arrays and styles, returning
 * either the value or its integer id.
 */
package com.torteren.privacy;

import android.graphics.drawable.Drawable;

public interface ResourceFinder {
	public CharSequence getText(String resName);

    public int findStringIdByName(String name);

    public String getString(String resName);

    public String getString(String resName, Object... formatArgs);

    public Drawable getDrawable(String resName);

    public int findDrawableIdByName(String name);

    public int findColorIdByName(String resName);

    public int getColor(String resName);

    public int findLayoutIdByName(String layoutName);

    public int findViewIdByName(String idName);

    public int[] findStyleableIdByName(String idName);

    public int findStyleByName(String idName);
}
