/*
 * Stand-in for the support library's FragmentManager (android.support.v4.app), which no registry
 * here serves: it keeps the added fragments, moves them with the activity's state and tears down
 * removed ones.
 */
package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    static final int NONE = 0;
    static final int CREATED = 1;
    static final int STARTED = 2;
    static final int RESUMED = 3;

    private final FragmentActivity activity;
    private final List<Fragment> added = new ArrayList<Fragment>();
    private int state = NONE;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The live list of added fragments, as the support library of the app's time returned it. */
    public List<Fragment> getFragments() {
        return added;
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment f : added) {
            if (tag != null && tag.equals(f.tag)) {
                return f;
            }
        }
        return null;
    }

    void add(int containerId, Fragment f, String tag) {
        f.tag = tag;
        f.activity = activity;
        added.add(f);
        f.onAttach(activity);
        if (state >= CREATED) {
            create(f, containerId);
        }
        if (state >= STARTED) {
            f.onStart();
        }
        if (state >= RESUMED) {
            f.onResume();
        }
    }

    private void create(Fragment f, int containerId) {
        f.onCreate(null);
        ViewGroup container = containerId == 0 ? null : (ViewGroup) activity.findViewById(containerId);
        f.view = f.onCreateView(LayoutInflater.from(activity), container, null);
        if (f.view != null) {
            if (container != null) {
                container.addView(f.view);
            }
            f.onViewCreated(f.view, null);
        }
        f.onActivityCreated(null);
    }

    void remove(Fragment f) {
        if (!added.remove(f)) {
            return;
        }
        if (state == RESUMED) {
            f.onPause();
        }
        if (state >= STARTED) {
            f.onStop();
        }
        if (f.view != null) {
            f.onDestroyView();
            if (f.view.getParent() != null) {
                ((ViewGroup) f.view.getParent()).removeView(f.view);
            }
            f.view = null;
        }
        f.onDestroy();
        f.onDetach();
    }

    /**
     * Only the view's visibility changes here; the support library also marks the fragment hidden
     * and calls onHiddenChanged.
     */
    void setHidden(Fragment f, boolean hidden) {
        if (f.view != null) {
            f.view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Going up from NONE only calls onStart and onResume, so fragments added before the activity's
     * onCreate get no onCreate or view here; the support library creates them first.
     */
    void moveTo(int newState) {
        for (Fragment f : new ArrayList<Fragment>(added)) {
            if (newState > state) {
                if (state < STARTED && newState >= STARTED) {
                    f.onStart();
                }
                if (newState == RESUMED) {
                    f.onResume();
                }
            } else {
                if (state == RESUMED && newState < RESUMED) {
                    f.onPause();
                }
                if (state >= STARTED && newState < STARTED) {
                    f.onStop();
                }
                if (newState == NONE) {
                    if (f.view != null) {
                        f.onDestroyView();
                    }
                    f.onDestroy();
                    f.onDetach();
                }
            }
        }
        if (newState == NONE) {
            added.clear();
        }
        state = newState;
    }
}
