/*
 * Opens a dialog for jumping to one of 100 pages. A ViewPager has five tabs, and each tab is a
 * five-column grid of 20 numbered cells. page is the current zero-based index: newInstance sets
 * it, and it is saved and restored under "page". It decides which tab opens first and which cell
 * is highlighted. Tapping any other cell sends its zero-based index to the host, which must
 * implement PageSelectListener, and then dismisses the dialog.
 */
package app.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import xyz.oblafen.phywiz.calc.BaseActivity;
import xyz.oblafen.phywiz.calc.ColorRes;
import xyz.oblafen.phywiz.calc.IdRes;
import xyz.oblafen.phywiz.calc.LayoutRes;
import xyz.oblafen.phywiz.calc.handlers.IconFactory;

public class PagePickerFragment extends DialogFragment {

    private int page;

    public PagePickerFragment() {
        // Required empty public constructor
    }

    public static PagePickerFragment newInstance(int page) {
        PagePickerFragment fragment = new PagePickerFragment();
        fragment.page = page;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseActivity host = (BaseActivity)getActivity();
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt("page");
        }
        // Eight density units are used as the grid padding and as the unit for the pager height.
        int padding = BaseActivity.getDensityUnit(host.getResources()) * 8;
        View v = inflater.inflate(LayoutRes.fragmentPagePicker, container, false);
        View header = v.findViewById(IdRes.pagePickerHeader);
        TabLayout tabs = v.findViewById(IdRes.pagePickerTabs);
        ViewPager pager = v.findViewById(IdRes.pagePickerPager);

        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        header.setBackgroundColor(host.getPrimaryColor());
        // The pager is 26 padding units tall. For example, a density unit of 3 gives padding 24
        // and a height of 624.
        pager.getLayoutParams().height = padding * 26;

        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int pageIndex) {
                // Titles are one-based ranges: index 0 gives "1 - 20" and index 4 gives "81 -
                // 100".
                return ((pageIndex * 20) + 1) + " - " + ((pageIndex + 1) * 20);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int pageIndex) {
                GridView grid = new GridView(host);
                grid.setPadding(padding, padding, padding, padding);
                grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                grid.setNumColumns(5);
                grid.setGravity(Gravity.CENTER);
                grid.setClipToPadding(false);
                grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
                grid.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        // 20 cells per tab, matching the 20-wide ranges in the tab titles.
                        return 10 * 2;
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView v;
                        if (convertView == null) {
                            v = (TextView)LayoutInflater.from(host).inflate(LayoutRes.itemPageNumber, parent, false);
                        } else {
                            v = (TextView)convertView;
                        }

                        // Turns the grid position into a zero-based page index. Tab 2, position 5
                        // gives 45, which is shown as "46".
                        final int index = (pageIndex * 20) + position;

                        v.setText(String.valueOf(index + 1));

                        // The current page is highlighted and made unclickable, so only other
                        // pages can be chosen.
                        if (index == page) {
                            v.setBackground(IconFactory.createRoundRectForView(v, host.getPrimaryColor()));
                            v.setTextColor(ContextCompat.getColor(host, ColorRes.selectedPageText));
                            v.setClickable(false);
                            v.setFocusable(false);
                        } else {
                            // Sends the zero-based index to the host and closes the dialog.
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((PageSelectListener)host).onPageSelected(index);
                                    dismiss();
                                }
                            });
                        }

                        return v;
                    }
                });
                // The grid is added to the container and also returned as the page key, which is
                // why isViewFromObject compares the two directly.
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the grid that instantiateItem added and returned as the key.
                container.removeView((View)object);
            }
        });

        // Opens the tab holding the current page without animation. For example, page 45 opens tab
        // 2.
        pager.setCurrentItem(page / 20, false);

        // Called after the adapter is set, so the tabs take their labels from getPageTitle.
        tabs.setupWithViewPager(pager);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", page);
    }

    public interface PageSelectListener {
        void onPageSelected(int index);
    }
}
