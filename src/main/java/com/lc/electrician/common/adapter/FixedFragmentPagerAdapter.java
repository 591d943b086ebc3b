/*
 * Supplies ViewPager pages as fragments that are found again by a string tag, so a page is matched
 * to its data by identity rather than by index. ViewPager calls startUpdate, then instantiateItem
 * and destroyItem, then setPrimaryItem, and finally finishUpdate. The instantiate and destroy
 * calls queue their attach, add and detach steps on one shared FragmentTransaction, which
 * finishUpdate commits. Each page is returned as a FragmentHolder that records its position, and
 * getItemPosition uses it with the subclass's getItemTag and getPositionForId to keep, move or
 * drop the page.
 */
package com.lc.electrician.common.adapter;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

public abstract class FixedFragmentPagerAdapter extends PagerAdapter {
    protected final FragmentManager fragmentManager;
    /**
     * Created lazily by the first instantiateItem or destroyItem of an update and set back to null
     * once finishUpdate commits it.
     */
    private FragmentTransaction curTransaction = null;
    /**
     * The page marked as current, whose menu and user-visible hint are on while those of every
     * other page are off.
     */
    private Fragment currentPrimary = null;

    /**
     * The page object handed to ViewPager, and the position is updated in place when
     * getItemPosition finds that the page has moved.
     */
    static class FragmentHolder {
        Fragment fragment;
        int position;

        public FragmentHolder(Fragment fragment, int position) {
            this.fragment = fragment;
            this.position = position;
        }
    }


    public FixedFragmentPagerAdapter(FragmentManager fm) {
        super();
        fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position position of the Fragment
     * @return a Fragment
     */
    public abstract Fragment createFragment(int position);

    /**
     * Return a unique identifier for the item at the given position.
     * <p>
     * The default implementation returns the given position.
     *
     * @param position position within the adapter
     * @return unique identifier for the item at position
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * The tag must match the value that getPositionForId looks up, because getItemPosition parses
     * this tag back out of the fragment and passes it to getPositionForId.
     */
    public abstract String getItemTag(int position);

    public abstract int getPositionForId(String id);

    @Override
    public void startUpdate(final ViewGroup container) {
        // The container id is part of both the fragment tag and the add call, so a ViewPager
        // without an id cannot host these pages.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException(
                    "ViewPager with adapter " + this + " requires a view id");
        }
    }

    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        long itemId = getItemId(position);
        // If getItemTag throws, the fallback tag "exception" is used, so every page whose tag
        // lookup fails shares the same fragment tag.
        String tag = "exception";
        try {
            tag = getItemTag(position);
        } catch (Exception e) {
        }
        String fragmentTag = makeFragmentTag(container.getId(), tag);
        // A fragment that is already in the FragmentManager under this tag was detached earlier by
        // destroyItem, so it is reattached instead of being created again.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = createFragment(position);
            curTransaction.add(container.getId(), fragment,
                    makeFragmentTag(container.getId(), tag));
        }
        // A page that is not the primary one starts with its menu and visible hint off, and
        // setPrimaryItem turns them on later.
        if (fragment != currentPrimary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return new FragmentHolder(fragment, position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof FragmentHolder) {
            if (curTransaction == null) {
                curTransaction = fragmentManager.beginTransaction();
            }
            // The fragment is detached rather than removed, so it stays in the FragmentManager
            // under its tag and a later instantiateItem can reattach it. Clearing the holder's
            // reference also makes setPrimaryItem treat this holder as having no fragment.
            curTransaction.detach(((FragmentHolder) object).fragment);
            ((FragmentHolder) object).fragment = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof FragmentHolder) {
            Fragment fragment = ((FragmentHolder) object).fragment;
            // The old primary is switched off before the new one is switched on. A holder whose
            // fragment was cleared still becomes currentPrimary, as null.
            if (fragment != currentPrimary) {
                if (currentPrimary != null) {
                    currentPrimary.setMenuVisibility(false);
                    currentPrimary.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                currentPrimary = fragment;
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // The commit runs immediately and is allowed after state is saved, so the fragments
            // are attached by the time ViewPager looks for their views.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    public boolean isViewFromObject(View view, Object object) {
        // Matches by the fragment's root view, which exists only after the transaction from
        // finishUpdate has run.
        return ((FragmentHolder) object).fragment.getView() == view;
    }

    protected static String makeFragmentTag(int viewId, String id) {
        // For example, view id 123 and tag "All" give "android:switcher:123:-All", and an empty or
        // null tag gives "android:switcher:123:-".
        return "android:switcher:" + viewId + ":" + "-" + (TextUtils.isEmpty(id) ? "" : id);
    }

    /**
     * Returns the item tag stored after the '-' in the fragment's tag.
     */
    private static String parseItemId(Fragment fragment) {
        String tag = fragment != null ? fragment.getTag() : null;
        if (tag != null) {
            // Splitting "android:switcher:123:-All" on "-" gives ["android:switcher:123:", "All"],
            // so element 1 is the tag. A tag with nothing after the dash yields a one-element
            // array, and the method returns null.
            String[] arr = tag.split("-");
            if (arr.length > 1) {
                return arr[1];
            }
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object != null && object instanceof FragmentHolder) {
            FragmentHolder holder = (FragmentHolder) object;
            // The value stays -1 if parsing or the lookup throws, which falls into the
            // POSITION_NONE branch below.
            int position = -1;
            try {
                position = getPositionForId(parseItemId(holder.fragment));
            } catch (Exception e) {
            }
            // If the tag is still at the same index, the page is kept. If it is not found,
            // ViewPager destroys the page. Otherwise the holder takes the new index and that index
            // is returned, for example a tag moving from 2 to 0 returns 0.
            if (position == holder.position) {
                return POSITION_UNCHANGED;
            } else if (position < 0) {
                return POSITION_NONE;
            } else {
                holder.position = position;
                return position;
            }
        }
        return super.getItemPosition(object);
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved. After a rebuild, pages come back only through the tag lookup in
        // instantiateItem.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
