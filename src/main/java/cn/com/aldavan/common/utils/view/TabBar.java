/*
 * Drives a RadioGroup as a tab strip: each registered radio id is paired by position with a tab
 * id, and an optional Intent is kept per tab id. When a radio is checked, an optional cursor view
 * slides under it. An optional listener may then veto the choice, and an accepted index is passed
 * to viewChanged for the subclass to display. A global layout listener recomputes the equal item
 * width after layout and moves the cursor to the last selected tab. Tabs must be registered with
 * addTabIntent in on-screen order, because index lookups rely on it.
 */
package cn.com.aldavan.common.utils.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.aldavan.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TabBar implements ITabBar{

    private RadioGroup radioGroup;
    private View cursorView;
    private ITabBar.OnTabItemSelectedListener  tabListener;
    private Animation.AnimationListener  animListener;
    /**
     * Target x of the last cursor animation, used as the start of the next one.
     */
    private int lastX = 0;
    private int lastSelectedIndex = 0;
    /**
     * Set after a check moves the cursor, so the following layout pass does not move it again.
     */
    private boolean hasAnimation = false;
    /**
     * Stays -1 until the first layout pass computes it.
     */
    private int itemWidth = -1;
    /**
     * While this is zero, the cursor jumps with no visible motion.
     */
    private int durationMillis = 0;
    /**
     * Divides the group's width, so zero makes the layout pass throw ArithmeticException.
     */
    private int radioNumber = 0;


    /**
     * tabItemIds and tabIds are parallel lists, so entry i of each describes tab i.
     */
    public List<Integer> tabItemIds = new ArrayList<Integer>();
    public List<String> tabIds = new ArrayList<String>();
    public Map<String, Intent> tabArguments = new HashMap<String, Intent>();

    /**
     * FragmentTabBar applies these only when both are non-negative.
     */
    private int animIn = R.anim.tab_item_in;    //default
    private int animOut = R.anim.tab_item_out;  //default

    public TabBar(RadioGroup rg, int radioNum) {
        this.radioGroup = rg;
        this.radioNumber = radioNum;
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

        // The listener stays registered, so it runs on every layout pass of the group's view tree.
        ViewTreeObserver vto2 = radioGroup.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skips one pass right after a check-driven animation and clears the flag, so that
                // animation is not restarted.
                if (hasAnimation && itemWidth >= 0) {
                    hasAnimation = false;
                } else {
                    int[] location = new int[2];
                    radioGroup.getLocationOnScreen(location);
                    // For example, width 720 and 4 radios give itemWidth 180; index 2 with a
                    // 60-wide cursor gives left + 360 + 60 = left + 420.
                    itemWidth = radioGroup.getWidth() / radioNumber;
                    int toX = radioGroup.getLeft() + lastSelectedIndex * itemWidth;
                    if (cursorView != null) {
                        toX += (itemWidth - cursorView.getWidth()) / 2;
                    }
                    startImageCursorAnim(lastX, toX);
                }
            }
        });
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // indexOf returns -1 for a radio not registered through addTabIntent.
            int index = tabItemIds.indexOf(checkedId);
            RadioButton radio = (RadioButton) radioGroup.findViewById(checkedId);
            if (cursorView != null) {
                    // Centres the cursor under the checked radio, measured from the group's left
                    // edge.
                    int toX = radioGroup.getLeft() + radio.getLeft() + (radio.getWidth() - cursorView.getWidth()) / 2;
                    startImageCursorAnim(lastX, toX);
                hasAnimation = true;
            }

            if (getTabItemSelectedListener() != null) {
                boolean change = getTabItemSelectedListener().onTarItemSelected(TabBar.this, index);
                // A veto re-checks the previous radio, which fires this listener again for the old
                // index and moves the cursor back.
                if (change) {
                    lastSelectedIndex = index;
                    viewChanged(index);
                } else {
                    int viewId = tabItemIds.get(lastSelectedIndex);
                    RadioButton radio1 = (RadioButton)radioGroup.findViewById(viewId);
                    radio1.setChecked(true);
                }
            } else {
                lastSelectedIndex = index;
                viewChanged(index);
            }
        }
    };

    /**
     * Checking the radio drives selection through onCheckedChangeListener. A radio that is already
     * checked raises no change event, so viewChanged is not called.
     */
    @Override
    public void setSelectedItem(int index) {
        ((RadioButton)radioGroup.findViewById(tabItemIds.get(index))).setChecked(true);
    }

    /**
     * fillAfter keeps the cursor at toX after the animation ends, and lastX records toX as the
     * next start.
     */
    protected void startImageCursorAnim(int fromX, int toX) {
        if (cursorView != null) {
            Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(durationMillis);
            lastX = toX;
            cursorView.startAnimation(animation);
        }
    }

    @Override
    public void setTabAnimation(int animIn, int animOut) {
        this.animIn = animIn;
        this.animOut = animOut;
    }

    @Override
    public int getTabAnimationIn() {
        return animIn;
    }

    @Override
    public int getTabAnimationOut() {
        return animOut;
    }

    @Override
    public void setCursorViewAnimDuration(int durationMillis) {
        // Non-positive values are ignored, and the previous duration is kept.
        if (durationMillis > 0) {
            this.durationMillis = durationMillis;
        }
    }

    @Override
    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animListener = listener;
    }

    @Override
    public Animation.AnimationListener getAnimationListener() {
        return animListener;
    }

    @Override
    public void setTabItemSelectedListener(ITabBar.OnTabItemSelectedListener listener) {
        tabListener = listener;
    }

    @Override
    public ITabBar.OnTabItemSelectedListener getTabItemSelectedListener() {
        return tabListener;
    }

    @Override
    public View getCursorView() {
        return cursorView;
    }

    @Override
    public void setCursorView(View cursorView) {
        this.cursorView = cursorView;
    }

    @Override
    public void addTabIntent(int tabItemResId, String id, Intent arguments) {

        // A negative resource id or a null tab id is rejected with NullPointerException before any
        // list changes.
        if (tabItemResId < 0 || id == null) {
            throw new NullPointerException("tabItemResId can't less than 0 or id can't be null.");
        }
        // Call order fixes the tab index. A repeated radio id is added again, but indexOf finds
        // only its first position.
        tabIds.add(id);
        tabItemIds.add(tabItemResId);
        // A null Intent keeps any entry already stored for the id.
        if (arguments != null) {
            tabArguments.put(id, arguments);
        }
    }


    /**
     * Called with the accepted index after lastSelectedIndex is updated.
     */
    protected abstract void viewChanged(int nextIndex);

}
