/*
 * Turns its child views into a single-choice tab strip laid out horizontally. After XML inflation
 * each child is tagged with its position and given one shared click handler, which deselects the
 * previously chosen child, selects the clicked one and tells the listener the new and old
 * positions; setSelectedIndex does the same from code. When text coloring is switched on, the two
 * configured colors are also swapped between the old and new child, which needs every child to be
 * a TextView. mSelectedIndex starts at -1, meaning no tab is chosen yet.
 */
package com.torteren.privacy.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabController extends LinearLayout {
    public static interface OnTabChangeListener {
        void onSelectedTabIndexChanged(int position, int oldPosition);
    }

    /**
     * -1 lies outside the child range, so getChildAt returns null and the first selection has no
     * old view to clear; the listener then gets -1 as oldPosition.
     */
    private int mSelectedIndex = -1;
    /**
     * Both colors stay -1 until setTabTextColor runs, and a selection change applies -1 as a color
     * if display was switched on first.
     */
    private int mSelectedTextColor = -1;
    private int mDefaultTextColor = -1;

    private boolean mDisplaySelected = false;
    /**
     * Set to false once onFinishInflate meets a child that is not a TextView, after which
     * setTabTextColor throws.
     */
    private boolean mTextColorSetable = true;
    private OnTabChangeListener mTabChangeListener;

    private final OnClickListener tabClicked = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag set in onFinishInflate is the child's position; a child added later has no
            // tag and no listener, so it never reaches here.
            int index = (Integer) v.getTag();
            int oldIndex = mSelectedIndex;

            // Deselecting before selecting matters when the current tab is clicked again: the view
            // ends up selected, and the listener still fires with equal positions.
            View oldView = getChildAt(oldIndex);
            if (oldView != null) {
                if (mDisplaySelected) {
                    TextView tView = (TextView) oldView;
                    tView.setTextColor(mDefaultTextColor);
                }
                oldView.setSelected(false);
            }

            View newView = getChildAt(index);
            if (newView != null) {
                if (mDisplaySelected) {
                    TextView tView = (TextView) newView;
                    tView.setTextColor(mSelectedTextColor);
                }
                newView.setSelected(true);
            }
            mSelectedIndex = index;
            if (mTabChangeListener != null) {
                mTabChangeListener.onSelectedTabIndexChanged(index, oldIndex);
            }
        }
    };

    public TabController(Context context) {
        this(context, null);
    }

    public TabController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setOnTabChangeListener(OnTabChangeListener tabChangeListener) {
        this.mTabChangeListener = tabChangeListener;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Applies the same switch as a click, so the listener also hears selections made from
        // code, including one to the current index; an out-of-range index selects no child but is
        // still stored and reported.
        int oldIndex = mSelectedIndex;
        mSelectedIndex = selectedIndex;
        View oldView = getChildAt(oldIndex);
        if (oldView != null) {
            oldView.setSelected(false);
            if (mDisplaySelected) {
                TextView tView = (TextView) oldView;
                tView.setTextColor(mDefaultTextColor);
            }
        }
        View newView = getChildAt(selectedIndex);
        if (newView != null) {
            newView.setSelected(true);
            if (mDisplaySelected) {
                TextView tView = (TextView) newView;
                tView.setTextColor(mSelectedTextColor);
            }
        }
        if (mTabChangeListener != null) {
            mTabChangeListener.onSelectedTabIndexChanged(selectedIndex,
                    oldIndex);
        }
    }

    protected int getVisibleChildCount() {

        int mCount = 0;
        // Only VISIBLE children count; INVISIBLE and GONE ones are skipped, e.g. three tabs with
        // one GONE give 2.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                mCount++;
            }
        }
        return mCount;
    }

    @Override
    protected void onFinishInflate() {
        // Runs only when the strip is inflated from XML; a TabController built in code with
        // children added afterwards gets no tags and no click handling.
        super.onFinishInflate();
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (!(child instanceof TextView)) {
                mTextColorSetable = false;
            }
            // The tag is the child's position at inflation, so inserting or reordering children
            // later leaves tags pointing at old positions.
            child.setTag(i);
            child.setOnClickListener(tabClicked);
        }
    }

    public View getTabItemAtIndex(int index) {
        return getChildAt(index);
    }

    /**
     * Set whether use textColor param to set the text style in case that the
     * child is TextView type.
     * 
     * @param displaySelected
     *            display the specified text color in case that the child is
     *            TextView type.
     */
    public void setDisplaySelectedTextColor(boolean displaySelected) {
        // Switching this on assumes every child is a TextView, because each selection change then
        // casts the old and new child; this setter makes no check of its own.
        mDisplaySelected = displaySelected;
    }

    /**
     * Specify the color for text when the view is TextView type.
     * 
     * @param selectedTextColor
     *            The color for TextView when the view is selected.
     * @param defaultTextColor
     *            The default color for TextView.
     */
    public void setTabTextColor(int selectedTextColor, int defaultTextColor) {
        // Throws whenever any inflated child was not a TextView, even while text coloring is still
        // switched off.
        if (!mTextColorSetable) {
            throw new IllegalStateException(
                    "text color can only be set in case the child view of the controller is a textview");
        }
        mSelectedTextColor = selectedTextColor;
        mDefaultTextColor = defaultTextColor;
    }
}
