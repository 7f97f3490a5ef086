package cn.com.aldavan.common.utils.view;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

/**
 * Contract for a RadioGroup-based tab bar: each radio item maps to a string id and optional
 * Intent, and a cursor view slides under the selected item.
 */
public interface ITabBar {
    void setSelectedItem(int index);

    /**
     * @param tabItemResId Resource id of RadioGroup item
     * @param id    tag of the view
     * @param arguments Intent arguments
     */
    void addTabIntent(int tabItemResId, String id, Intent arguments);
    /**
     * Set the animation on View.
     * @param animIn    The resource id of animation in.
     * @param animOut   The resource id of animation out.
     */
    void setTabAnimation(int animIn, int animOut);

    /**
     * Get animation in resource id.
     */
    int getTabAnimationIn();

    /**
     * Get animation out resource id.
     */
    int getTabAnimationOut();

    /**
     * Set the duration of the cursor view animation.
     * @see #setCursorView(View)
     * @param duration
     */
    void setCursorViewAnimDuration(int duration);


    /**
     * Set the Animation.AnimationListener from responding to the animating of cursor view.
     * @param listener
     */
    void setAnimationListener(Animation.AnimationListener listener);

    /**
     * Returns the Animation.AnimationListener of cursor view.
     */
    Animation.AnimationListener getAnimationListener();

    /**
     * The callBack of TabItem is selected.
     */
    void setTabItemSelectedListener(ITabBar.OnTabItemSelectedListener listener);

    /**
     * Returns the OnTabItemSelectedListener
     */
    OnTabItemSelectedListener getTabItemSelectedListener();

    /**
     * The cursor view, it's a translate animation.
     * @see #setCursorViewAnimDuration(int)
     * @param v the cursor view
     */
    void setCursorView(View v);

    /**
     * Returns the cursor view.
     */
    View getCursorView();


    /**
     * If you desire your activity to monitor the status of TabItems, you need to implement
     * ITabBar.OnTabItemSelectedListener.
     * @see #setTabItemSelectedListener(OnTabItemSelectedListener)
     */
    public interface OnTabItemSelectedListener {
        /**
         * Called when a TabItem is selected
         * @param t         The {@link ITabBar} implementation
         * @param index     The item index, the first one is 0, the last one is n - 1
         * @return boolean  If it's true the selection is applied, otherwise the previous item is checked again.
         */
        boolean onTarItemSelected(ITabBar t, int index);
    }
}
