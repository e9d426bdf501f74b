/*
 * Activity group that hosts tab pages as child activities. Each addTab pairs a tag with an Intent;
 * when the TabController reports a new index, setCurrentTab hides the shown page, starts the child
 * activity through LocalActivityManager and puts its window's decor view into the main frame.
 * setMainFrame must be called before the first tab switch, and setTabController before
 * setSelectedIndex. The group also resolves resources by name through getIdentifier, keeps a
 * static map for handing objects between screens, and forwards key presses to the current child
 * activity.
 */
package com.torteren.privacy;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.ui.view.TabController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseActivityGroup extends ActivityGroup implements ResourceFinder,
        TabController.OnTabChangeListener, Serializable {

    private static final long serialVersionUID = 8036006876725561149L;
    /**
     * Tab pages in index order; setCurrentTab indexes into this list, and clearIntent empties it
     * without removing views already in the frame.
     */
    public final List<IntentContentStrategy> INTENT_CONTENT = new ArrayList<IntentContentStrategy>();
    private final String TAG = BaseActivityGroup.class.getSimpleName();
    /**
     * Static, so every group in the process shares it; an entry lives until getExtra removes it.
     */
    private static HashMap<String, Object> mExtraCache = new HashMap<String, Object>();

    private TabController mTabController;
    private View mCurrentView;
    private int mCurrentTabIndex;
    private FrameLayout mMainFrame;

    public void addTab(String tag, Intent intentContent) {
        INTENT_CONTENT.add(new IntentContentStrategy(tag, intentContent));
    }

    public int getCurrentTabIndex() {
        return mCurrentTabIndex;
    }

    public void clearIntent() {
        INTENT_CONTENT.clear();
    }

    /**
     * Returns the id from getIdentifier, which is 0 for an unknown name; -1 comes back only if the
     * lookup throws. The other find...ByName methods follow the same pattern for their own
     * resource type.
     */
    public int findColorIdByName(String colorName) {
        int resourceId = -1;
        try {
            resourceId = getResources().getIdentifier(colorName, "color", getPackageName());
        } catch (Exception exp) {
            exp.printStackTrace();
            LogHelper.e(TAG, "Color resource '" + colorName + "' not found,please be sure it is exist !");
        }
        return resourceId;
    }

    public int findDrawableIdByName(String drawableName) {
        int resourceId = -1;
        try {
            resourceId = getResources().getIdentifier(drawableName, "drawable", getPackageName());
        } catch (Exception exp) {
            exp.printStackTrace();
            LogHelper.e(TAG, "Drawable resource '" + drawableName + "' not found,please be sure this drawable is in drawable file");
        }
        return resourceId;
    }

    public int findLayoutIdByName(String layoutName) {
        int resourceId = -1;
        try {
            resourceId = getResources().getIdentifier(layoutName, "layout", getPackageName());
        } catch (Exception exp) {
            exp.printStackTrace();
            LogHelper.e(TAG, "Layout resource '" + layoutName + ".xml' not found,please be sure it has been add to your layout folder!");
        }
        return resourceId;
    }

    public int findPluralsId(String pluralsName) {
        int resourceId = -1;
        try {
            resourceId = getResources().getIdentifier(pluralsName, "plurals", getPackageName());
        } catch (Exception exp) {
            exp.printStackTrace();
            LogHelper.e(TAG, "Plurals resource '" + pluralsName + "' not found,please be sure it has been add to string files!");
        }
        return resourceId;
    }

    public int findStringIdByName(String stringName) {
        int resourceId = -1;
        try {
            resourceId = getResources().getIdentifier(stringName, "string", getPackageName());
        } catch (Exception exp) {
            exp.printStackTrace();
            LogHelper.e(TAG, "String resource '" + stringName + "' not found,please be sure this string is in strings.xml file");
        }
        return resourceId;
    }

    public View findViewByName(String viewName) {
        int viewId = this.findViewIdByName(viewName);
        return this.findViewById(viewId);
    }

    public int findViewIdByName(String idName) {
        int resourceId = -1;
        try {
            resourceId = getResources().getIdentifier(idName, "id", getPackageName());
        } catch (Exception exp) {
            exp.printStackTrace();
            LogHelper.e(TAG, "Component resource '" + idName + "' not found,please be sure this component is in your layout file");
        }
        return resourceId;
    }

    /**
     * Chooses a row selector by parity: position 3 is odd and gets the drawable named with
     * _even_number, while position 2 gets the one named with _odd_number.
     */
    public int getColorIdOnLine(int position) {
        if ((position & 1) == 1) {
            return findDrawableIdByName("mobosquare_selector_bg_even_number");
        } else {
            return findDrawableIdByName("mobosquare_selector_bg_odd_number");
        }
    }

    /**
     * An unknown name resolves to id 0, which makes Resources.getDrawable throw
     * Resources.NotFoundException; getColor below behaves the same way.
     */
    public Drawable getDrawable(String drawableName) {
        return getResources().getDrawable(findDrawableIdByName(drawableName));
    }

    public int getColor(String colorName) {
        return getResources().getColor(findColorIdByName(colorName));
    }

    /**
     * Removes the entry while reading it, so each value put with putExtra can be fetched once; a
     * second call or an unknown key returns null. The cast is unchecked, so a wrong target type
     * fails only where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getExtra(String key) {
        return (T) mExtraCache.remove(key);
    }

    public String getQuantityString(String key, int quantity, Object... values) {
        return getResources().getQuantityString(findPluralsId(key), quantity, values);
    }

    public String getString(String stringName) {
        return getString(findStringIdByName(stringName));
    }

    /**
     * Formats in the default locale; for example, a string "%d items" with the value 3 gives "3
     * items".
     */
    public String getString(String stringName, Object... values) {
        return String.format(getString(findStringIdByName(stringName)), values);
    }

    public CharSequence getText(String stringName) {
        int stringId = findStringIdByName(stringName);
        return getText(stringId);
    }

    public int[] findStyleableIdByName(String styleName) {
        // Styleables are no runtime resources but int[] fields of R.styleable, read here by name.
        // Stays null if there is no such field.
        int[] resourceIds = null;
        try {
            resourceIds = (int[]) Class.forName(getPackageName() + ".R$styleable").getField(styleName).get(null);
        } catch (Exception exp) {
            exp.printStackTrace();
            LogHelper.e(TAG, "Stylea resource '" + styleName + "' not found,please be sure it is exist !");
        }
        return resourceIds;
    }

    public int findStyleByName(String styleName) {
        int resourceId = -1;
        try {
            resourceId = getResources().getIdentifier(styleName, "style", getPackageName());
        } catch (Exception exp) {
            exp.printStackTrace();
            LogHelper.e(TAG, "Style resource '" + styleName + "' not found,please be sure this style is in your layout file");
        }
        return resourceId;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Callback from the controller registered in setTabController; oldIndex is not used.
     */
    public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
        LogHelper.d(TAG, "onSelectedTabIndexChanged on " + newIndex);
        setCurrentTab(newIndex);
    }

    public <T> void putExtra(String key, T extra) {
        mExtraCache.put(key, extra);
    }

    public void setContentView(String layoutFile) {
        try {
            setContentView(findLayoutIdByName(layoutFile));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Indices outside 0 to size-1 are ignored and leave mCurrentTabIndex unchanged; with three
     * tabs, 3 or -1 does nothing. The old page is set GONE before the new one is fetched, and
     * getContentView makes the new one VISIBLE again, so re-selecting the same tab still shows it.
     */
    public void setCurrentTab(int i) {
        if ((i >= 0) && (i < INTENT_CONTENT.size())) {
            IntentContentStrategy spec = INTENT_CONTENT.get(i);
            if (mCurrentView != null)
                mCurrentView.setVisibility(View.GONE);
            setCurrentView(spec);
            mCurrentTabIndex = i;
        }
    }

    /**
     * The decor view is added only when it has no parent, so a page already in the frame is reused
     * rather than added twice; -1, -1 is MATCH_PARENT in both directions.
     */
    private void setCurrentView(IntentContentStrategy parm) {
        mCurrentView = parm.getContentView();
        if (mCurrentView.getParent() == null)
            mMainFrame.addView(mCurrentView, new ViewGroup.LayoutParams(-1, -1));
        mCurrentView.requestFocus();
    }

    public void setMainFrame(FrameLayout mainFrame) {
        mMainFrame = mainFrame;
    }

    /**
     * Registers this group as the listener, so selections made through the controller reach
     * onSelectedTabIndexChanged.
     */
    public void setTabController(TabController tabController) {
        tabController.setOnTabChangeListener(this);
        this.mTabController = tabController;
    }

    public void setSelectedIndex(int index) {
        this.mTabController.setSelectedIndex(index);
    }

    /**
     * The current child activity gets the key first; the group's own handling runs only when no
     * child is current.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Activity activity = getLocalActivityManager().getCurrentActivity();
        if (activity != null) {
            return activity.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * One tab page: the tag names its child activity inside LocalActivityManager and the Intent
     * starts it. mLaunchedView remembers the last decor view this page put into the frame.
     */
    private class IntentContentStrategy {

        private final Intent mIntent;
        private final String mTag;
        private View mLaunchedView;
        private View cachedView;

        private IntentContentStrategy(String tag, Intent intent) {
            mTag = tag;
            mIntent = intent;
        }

        public View getContentView() {

            if (getLocalActivityManager() == null)
                throw new IllegalStateException("Did you forget to call 'public void setup(LocalActivityManager activityGroup)'?");

            LocalActivityManager localActivityManager = getLocalActivityManager();
            // Starting under the same tag lets LocalActivityManager hand back the activity already
            // running under that tag instead of creating a new one.
            Window w = localActivityManager.startActivity(this.mTag, this.mIntent);
            View wd = null;
            if (w != null)
                wd = w.getDecorView();
            else
                wd = null;
            // If the activity now has a different decor view, the old one is taken out of the
            // frame so stale pages do not pile up behind the current one.
            if ((this.mLaunchedView != null) && (this.mLaunchedView != wd) && (mMainFrame != null))
                mMainFrame.removeView(this.mLaunchedView);
            this.mLaunchedView = wd;
            this.cachedView = wd;

            // Visibility is restored here because setCurrentTab set the previous page, possibly
            // this same view, to GONE. FOCUS_AFTER_DESCENDANTS lets child views take focus before
            // the decor view itself.
            if (this.mLaunchedView != null) {
                this.mLaunchedView.setVisibility(View.VISIBLE);
                this.mLaunchedView.setFocusableInTouchMode(true);
                ((ViewGroup) this.mLaunchedView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }

            return this.mLaunchedView;
        }

        public boolean isViewCached() {
            return cachedView != null;
        }

        /**
         * Destroys the child activity under this page's tag with finish set, so the next
         * getContentView starts it again.
         */
        public void killActivity() {
            LocalActivityManager localActivityManager = getLocalActivityManager();
            localActivityManager.destroyActivity(this.mTag, true);
        }

        public void setCachedView(View view) {
            this.cachedView = view;
        }

    }
}
