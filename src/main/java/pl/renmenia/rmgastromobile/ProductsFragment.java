/*
 * Hosts the product pages in a ViewPager whose tabs appear in the activity's TabLayout, and
 * provides the product search box. onCreateView binds the pager, onViewCreated gives it a
 * ProductsFragmentPagerAdapter and links the tabs, and onCreateOptionsMenu wires up the
 * SearchView. The query is kept in the RMGM application object. Submitting or clearing it stores
 * the new query and replaces the pager adapter, so the pages are rebuilt while the current tab is
 * kept.
 */
package pl.renmenia.rmgastromobile;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public class ProductsFragment extends Fragment {

  private TabLayout   mTabLayout   =   null;
  private SearchView  mSearchView  =   null;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // The fragment instance survives activity recreation, so its fields persist across
    // configuration changes.
    setRetainInstance(true);

    // The default handler applies to every thread in the process: it logs the exception and then
    // ends the process.
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread thread, Throwable ex) {
        handleUncaughtException (thread, ex);
      }
    });
  }

  public  void    handleUncaughtException    (Thread thread, Throwable ex)    {
    Log.e("error", "Uncaught exception", ex);
    System.exit(1); // kill off the crashed app
  }

  ViewPager mViewPager;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    // Without this call onCreateOptionsMenu is not invoked for this fragment.
    setHasOptionsMenu(true);
    View view = inflater.inflate(R.layout.fragment_products, parent, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The TabLayout belongs to the activity's layout, not this fragment's. It must already exist
    // when the view is made.
    mTabLayout = (TabLayout) getActivity().findViewById(R.id.tabLayout);

    // Keeps up to three pages on each side of the current one alive, so moving between nearby tabs
    // does not rebuild them.
    mViewPager.setOffscreenPageLimit(3);
    mViewPager.setAdapter(new ProductsFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
    mTabLayout.setupWithViewPager(mViewPager);


    // If the tab bar has not been laid out yet, linking waits for its first layout change; the
    // listener then removes itself so it runs only once.
    if(ViewCompat.isLaidOut(mTabLayout)) {
      mTabLayout.setupWithViewPager(mViewPager);
    } else {
      mTabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          mTabLayout.setupWithViewPager(mViewPager);
          mTabLayout.removeOnLayoutChangeListener(this);
        }
      });
    }

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {

    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


    inflater.inflate(R.menu.menu_products, menu);
    // Get the SearchView and set the searchable configuration
    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    mSearchView = (SearchView) menu.findItem(R.id.products_search).getActionView();

    mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

    // A stored non-empty query is restored into an expanded search box; the false argument to
    // setQuery keeps it from being submitted again.
    String CurSearch_Query = ((RMGM)getActivity().getApplication()).getProductsSearchQuery();

    if (CurSearch_Query != null && !CurSearch_Query.equals("")){
      mSearchView.setIconifiedByDefault(true);
      mSearchView.setIconified(false);
      mSearchView.setQuery(CurSearch_Query, false);
      mSearchView.clearFocus();
    }

    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {

        ((RMGM)(getActivity().getApplication())).setProductsSearchQuery(query);

        // refresh pager
        int CurPosition = mViewPager.getCurrentItem();
        // The new adapter makes the pages reload with the stored query; setCurrentItem then
        // returns to the tab that was shown before.
        mViewPager.setAdapter(new ProductsFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
        mViewPager.setCurrentItem(CurPosition);

        mSearchView.clearFocus();

        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        if (newText.equals("")) {

          String CurSearch_Query = ((RMGM)getActivity().getApplication()).getProductsSearchQuery();

          // Only a change from a stored query to an empty box refreshes the pages; clearing a box
          // whose stored query is already empty does nothing.
          if (!CurSearch_Query.equals("")) {
            ((RMGM) (getActivity().getApplication())).setProductsSearchQuery(newText);

            // refresh pager
            int CurPosition = mViewPager.getCurrentItem();
            mViewPager.setAdapter(new ProductsFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
            mViewPager.setCurrentItem(CurPosition);

            mSearchView.clearFocus();
          }
        }
        // Returning false lets the SearchView apply its default handling of the text change.
        return false;
      }
    });

  }
}
