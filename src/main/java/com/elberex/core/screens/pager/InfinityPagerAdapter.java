/*
 * Adapts a list of screens to a ViewPager. Each page object is the Screen itself, and the view the
 * pager shows is that screen's root, which isViewFromObject matches back to it. The position is
 * only stored here; the pager view sets it, and getCurrentItem reads it with a bounds check.
 * setItems replaces the list, and getItemPosition then makes the pager drop pages no longer
 * present and move those that shifted.
 */
package com.elberex.core.screens.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.elberex.core.screens.InfinityPagerView;
import com.elberex.screens.Screen;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of an {@link InfinityPagerView}: one child screen a page, shown by its view's root.
 * The current page is the one the pager view last settled on, so while a page change is being
 * told to the view it is still the page left. Java, so that callers may read the current page both
 * as {@code currentItem} and {@code getCurrentItem()}.
 */
public class InfinityPagerAdapter extends PagerAdapter {
    private final List<Screen<?, ?, ?, ?, ?>> items = new ArrayList<>();
    private int currentPosition;

    /**
     * The adapter's own list, not a copy.
     */
    public List<Screen<?, ?, ?, ?, ?>> getItems() {
        return items;
    }

    /** The page shown; null when there are no pages. */
    public Screen<?, ?, ?, ?, ?> getCurrentItem() {
        // Only the upper bound is checked, which covers setItems shrinking the list below the
        // stored position.
        return currentPosition < items.size() ? items.get(currentPosition) : null;
    }

    public void setItems(List<? extends Screen<?, ?, ?, ?, ?>> screens) {
        items.clear();
        items.addAll(screens);
        notifyDataSetChanged();
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Screen<?, ?, ?, ?, ?> screen = items.get(position);
        View root = screen.getView().getRoot();
        // A root still attached elsewhere is detached first, since addView throws for a view that
        // already has a parent.
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        container.addView(root);
        // The screen, not its view, is the page key that comes back to destroyItem and
        // isViewFromObject.
        return screen;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(((Screen<?, ?, ?, ?, ?>) object).getView().getRoot());
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((Screen<?, ?, ?, ?, ?>) object).getView().getRoot();
    }

    /** A page no longer in the list is dropped from the pager. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = items.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getView().getTitle();
    }
}
