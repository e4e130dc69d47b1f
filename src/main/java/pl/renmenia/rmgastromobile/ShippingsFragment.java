/*
 * Hosts three tabbed shipment pages: the ViewPager is bound from the layout, filled by
 * ShippingsFragmentPagerAdapter and tied to a TabLayout found in the activity rather than in this
 * fragment's view. The search text and the date filter are kept in the RMGM application object.
 * Whenever either changes, the pager gets a brand-new adapter and is returned to the page that was
 * open. ShippingsFilterDialogFragment reports the chosen filter through the listener methods,
 * because this fragment is set as its target.
 */
package pl.renmenia.rmgastromobile;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public class ShippingsFragment extends Fragment implements ShippingsFilterDialogFragment.ShippingsFilterDialogListener {
    ViewPager mViewPager;
    private TabLayout mTabLayout = null;
    private SearchView mSearchView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes such as rotation, while its view
        // and menu are still recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true); //show filter option menu

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_shippings, container, false);

        // Binding assigns mViewPager from R.id.viewPager, which must happen before onViewCreated
        // uses the field.
        ButterKnife.bind(this, rootView); // Bind the created view with butterknife

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayout = (TabLayout) getActivity().findViewById(R.id.tabLayout);
        // With three pages, a limit of 3 keeps every page attached instead of destroying pages as
        // the user swipes.
        mViewPager.setOffscreenPageLimit(3);//!important for refreshing when changing search parameters

        mViewPager.setAdapter(new ShippingsFragmentPagerAdapter(getChildFragmentManager(), getActivity()));

        // setupWithViewPager runs once right away, then once more either immediately or after the
        // tab layout's first layout pass; the listener removes itself, so the delayed setup
        // happens only once.
        mTabLayout.setupWithViewPager(mViewPager);
        if (ViewCompat.isLaidOut(mTabLayout)) {
            // mTabLayout is in the layout
            mTabLayout.setupWithViewPager(mViewPager);
        } else {
            // mTabLayout isn't laid out yet
            mTabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    mTabLayout.setupWithViewPager(mViewPager);
                    mTabLayout.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //show Date range dialog
        if (item.getItemId() == R.id.shippings_filter) {
            DialogFragment dialog = new ShippingsFilterDialogFragment();
            // The target must be set before showing, because the dialog's onAttach casts its
            // target fragment to the listener.
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "missiles");

            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_shippings, menu); // set topbar menu

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Held in a field because the submit, clear and filter handlers call clearFocus on it, so
        // the menu must already be created when those run.
        mSearchView = (SearchView) menu.findItem(R.id.shippings_search).getActionView();

        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        //expand the search box if query set in 'search' after rotation
        String searchQuery = ((RMGM) getActivity().getApplication()).getShippingSearchQuery();
        // A stored non-empty query reopens the search box with that text after recreation; a null
        // or empty query leaves it collapsed.
        if (searchQuery != null) {
            if (!searchQuery.equals("")) {
                mSearchView.setIconifiedByDefault(true);
                mSearchView.setIconified(false);
                // Passing false restores the text without submitting it, so restoring does not
                // trigger a pager rebuild.
                mSearchView.setQuery(searchQuery, false);
                mSearchView.clearFocus();
            }
        }
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ((RMGM) getActivity().getApplication()).setShippingSearchQuery(query);

                //refresh pager
                int currentPage = mViewPager.getCurrentItem();
                // The page index is captured, the adapter is replaced and the page is restored,
                // since setting a new adapter returns the pager to its first tab; for example, a
                // search made on the third tab stays on the third tab.
                mViewPager.setAdapter(new ShippingsFragmentPagerAdapter(getChildFragmentManager(), getActivity()));

                mViewPager.setCurrentItem(currentPage);
                mSearchView.clearFocus();

                return true;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing the box triggers a rebuild, and only when the stored query was
                // non-empty, so clearing an already empty box does nothing. Returning false leaves
                // default handling to the SearchView.
                if (newText.equals("")) {
                    if (!((RMGM) getActivity().getApplication()).getShippingSearchQuery().equals("")) {
                        ((RMGM) getActivity().getApplication()).setShippingSearchQuery(newText);

                        //refresh pager
                        int currentPage = mViewPager.getCurrentItem();
                        mViewPager.setAdapter(new ShippingsFragmentPagerAdapter(getChildFragmentManager(), getActivity()));

                        mViewPager.setCurrentItem(currentPage);
                        mSearchView.clearFocus();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int filter) {
        //keep saved filter for search in global variable
        ((RMGM) getActivity().getApplication()).setShippingFilterQuery(filter);
        int currentPage = mViewPager.getCurrentItem();
        // Same rebuild as a search submit, done after the new filter index is stored.
        mViewPager.setAdapter(new ShippingsFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
        mViewPager.setCurrentItem(currentPage);
        mSearchView.clearFocus();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int filter) {
        //leave current filter for search
    }
}
