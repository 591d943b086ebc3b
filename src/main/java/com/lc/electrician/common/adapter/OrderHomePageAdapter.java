/*
 * Pages order-list fragments through FixedFragmentPagerAdapter, with each page's identity taken
 * from its tab's text. setTabs replaces the tab list and triggers a data refresh, and the base
 * class then uses getPositionForId to keep, move or drop existing fragments by text. New pages are
 * built by the FragmentFactory, which must be set before the pager creates any page.
 */
package com.lc.electrician.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lc.baselib.util.ListUtils;
import com.lc.electrician.common.bean.MyOrderTabBean;

import java.util.ArrayList;
import java.util.List;

public class OrderHomePageAdapter extends FixedFragmentPagerAdapter {

    private Context context;

    private FragmentFactory fragmentFactory;

    /**
     * Owned by this adapter. setTabs copies the caller's list into it, so later changes to the
     * caller's list have no effect until setTabs is called again.
     */
    private List<MyOrderTabBean> tabs;
    private final FragmentManager fragmentManager2;

    private int containerId;

    public OrderHomePageAdapter(Context context, FragmentManager fm) {
        super(fm);
        fragmentManager2 = fm;
        this.context = context;
    }

    @Override
    public Fragment createFragment(int position) {
        Log.d("FindPageAdapterV2", "getItem() called with: position = [" + position + "]");
        // The position comes from ViewPager and indexes the current tab list.
        MyOrderTabBean tabBean = tabs.get(position);

        return fragmentFactory.createFragment(tabBean, position);
    }

    public void setTabs(List<MyOrderTabBean> tabs) {
        // The list is created on the first call and cleared on later ones. A null argument leaves
        // zero tabs.
        if (this.tabs == null) {
            this.tabs = new ArrayList<>();
        } else {
            this.tabs.clear();
        }
        if (tabs != null) {
            this.tabs.addAll(tabs);
        }
        // The refresh makes ViewPager call getItemPosition on the base class, which looks each
        // page's text up again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(tabs);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no tabs, the title is an empty string.
        return ListUtils.size(tabs) > 0 ? tabs.get(position).text : "";
    }

    @Override
    public String getItemTag(int position) {
        // The tag is the tab's text, the same value getPositionForId compares, so pages keep
        // their place.
        return "" + (tabs.get(position).text);
    }

    @Override
    public int getPositionForId(String id) {
        // A linear scan that returns the first tab whose text equals id, so duplicate texts all
        // resolve to the first one. Returning -1 makes the base class drop the page.
        for (int pos = 0; pos < tabs.size(); pos++) {
            if (TextUtils.equals(tabs.get(pos).text, id)) {
                return pos;
            }
        }
        return -1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Records the container's id before the base class builds the fragment tag from it.
        containerId = container.getId();
        return super.instantiateItem(container, position);
    }

    public void setFragmentFactory(FragmentFactory fragmentFactory) {
        this.fragmentFactory = fragmentFactory;
    }

    public interface FragmentFactory {
        Fragment createFragment(MyOrderTabBean tabBean, int position);
    }
}
