/*
 * Stand-in for the support library's FragmentTransaction (android.support.v4.app), which no
 * registry here serves: the recorded adds, removes, shows and hides are carried out on commit.
 */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private final FragmentManager manager;
    private final List<Runnable> ops = new ArrayList<Runnable>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(final int containerId, final Fragment fragment, final String tag) {
        ops.add(new Runnable() {
            @Override
            public void run() {
                manager.add(containerId, fragment, tag);
            }
        });
        return this;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction remove(final Fragment fragment) {
        ops.add(new Runnable() {
            @Override
            public void run() {
                manager.remove(fragment);
            }
        });
        return this;
    }

    public FragmentTransaction show(final Fragment fragment) {
        ops.add(new Runnable() {
            @Override
            public void run() {
                manager.setHidden(fragment, false);
            }
        });
        return this;
    }

    public FragmentTransaction hide(final Fragment fragment) {
        ops.add(new Runnable() {
            @Override
            public void run() {
                manager.setHidden(fragment, true);
            }
        });
        return this;
    }

    /** The tab bar turns animations off; the ids are taken and not played. */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        return this;
    }

    /**
     * Runs the recorded ops at once and returns 0, unlike the support library, whose commit
     * schedules them on the main thread and returns a negative number without a back stack entry.
     */
    public int commit() {
        for (Runnable op : ops) {
            op.run();
        }
        ops.clear();
        return 0;
    }

    public int commitAllowingStateLoss() {
        return commit();
    }
}
