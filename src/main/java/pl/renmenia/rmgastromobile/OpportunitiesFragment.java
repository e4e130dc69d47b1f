/*
 * Hosts the opportunities tabs: a ViewPager of status pages tied to the activity's TabLayout, plus
 * a search box and a filter dialog in the options menu. The search text and filter index are kept
 * in the application object. When either changes, the pager gets a new adapter so the pages reload
 * with the new values, while the visible tab index is kept. A submitted search also sends a
 * request to the Selected endpoint, and AsyncTaskResponse moves the pager to a page number found
 * in an XML reply.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OpportunitiesFragment extends Fragment
    implements OpportunitiesFilterDialogFragment.OpportunitiesFilterDialogListener {

    @BindView(R.id.viewPager) ViewPager mViewPager;

    private TabLayout mTabLayout = null;
    private SearchView mSearchView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make fragment as retained
        this.setRetainInstance(true);

        /* - start of exception handler block - */
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaughtException(t, e);
            }
        });
        /* - end of exception handler block - */
    }

    // Handler which is fired in case of uncaught exception
    public void handleUncaughtException (Thread thread, Throwable e) {
        // Logs the exception, then ends the process with status 1.
        Log.e("error", "Uncaught exception", e);
        System.exit(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Indicate that this fragment would also like to influence the set of actions in the ActionBar
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_oportunities, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTabLayout = ((TabLayout) getActivity().findViewById(R.id.tabLayout));

        // Keeps up to three pages on each side of the current one created, so moving between tabs
        // in that range does not destroy a page and fetch its list again.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new OpportunitiesFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
        mTabLayout.setupWithViewPager(mViewPager);
        // If the tab layout has not been laid out yet, setup is repeated once after its first
        // layout pass. The listener removes itself so later layout changes do not bind the tabs
        // again.
        if (ViewCompat.isLaidOut(mTabLayout)) {
            mTabLayout.setupWithViewPager(mViewPager);
        } else {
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

        switch(item.getItemId()) {
            case R.id.services_filter:

                DialogFragment dialog = new OpportunitiesFilterDialogFragment();
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "missiles");

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Init search submenu
        inflater.inflate(R.menu.menu_opportunities, menu);
        final SearchManager sm = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) menu.findItem(R.id.services_search).getActionView();
        mSearchView.setSearchableInfo(sm.getSearchableInfo(getActivity().getComponentName()));

        // Get saved query
        String Search = ((RMGM) getActivity().getApplication()).getOpportunitiesSearchQuery();

        // Set entered query as text in a search
        if(Search != null && !Search.equals("")) {
            mSearchView.setIconifiedByDefault(true);
            // Expands the search box so the restored query is visible. setQuery with false fills
            // in the text without submitting it, and clearFocus keeps the keyboard from opening.
            mSearchView.setIconified(false);
            mSearchView.setQuery(Search, false);
            mSearchView.clearFocus();
        }

        // Set event listener for a submit
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Save typed query
                ((RMGM) getActivity().getApplication()).setOpportunitiesSearchQuery(query);

                // Same reload pattern as in onDialogPositiveClick: remember the tab, replace the
                // adapter, then return to the tab.
                int pageNumber = mViewPager.getCurrentItem();

                mViewPager.setAdapter(new OpportunitiesFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
                mViewPager.setCurrentItem(pageNumber);

                mSearchView.clearFocus();

                // Also asks the Selected endpoint which page to show. AsyncTaskResponse switches
                // to that page when a reply has one page element.
                getDataFromURL();

                // Returning true marks the submit as handled here, so SearchView does not run its
                // own default submit action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Only emptying the box resets the search; other edits wait for a submit. For
                // example, if "abc" is saved and the user deletes it, the empty string is saved
                // and the pages reload without a search.
                if(newText.equals("")) {

                    String oldSearch = ((RMGM) getActivity().getApplication()).getOpportunitiesSearchQuery();

                    if(!oldSearch.equals("")) {
                        // Save empty query - we want to clear search results
                        ((RMGM) getActivity().getApplication()).setOpportunitiesSearchQuery(newText);

                        int pageNumber = mViewPager.getCurrentItem();

                        mViewPager.setAdapter(new OpportunitiesFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
                        mViewPager.setCurrentItem(pageNumber);

                        mSearchView.clearFocus();
                    }
                }

                // Returning false leaves the text change to SearchView's default handling.
                return false;
            }
        });
    }

    /**
     * Saves the filter, then makes every page reload. setAdapter with a new adapter resets the
     * pager to its first tab, so the current index is read before and restored after. For example,
     * on tab 2 with filter 1 picked, 1 is saved, the pages reload and tab 2 stays shown.
     */
    public void onDialogPositiveClick(DialogFragment dialog, int selectedFilter) {

        // Save selected filter
        ((RMGM) getActivity().getApplication()).setOpportunitiesFilterQuery(selectedFilter);

        int pageNumber = mViewPager.getCurrentItem();

        mViewPager.setAdapter(new OpportunitiesFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
        mViewPager.setCurrentItem(pageNumber);

        mSearchView.clearFocus();
    }

    /**
     * Cancelling leaves the saved filter as it was.
     */
    public void onDialogNegativeClick(DialogFragment dialog, int selectedFilter) {
    }

    /**
     * Sends the saved search, filter, country, card code and GUID to the Selected endpoint. It
     * does nothing once the fragment is detached, since every value is read through the activity.
     */
    public void getDataFromURL() {

        if(this.isAdded()) {
            String GUID = ((RMGM) this.getActivity().getApplication()).getAccessGUID();
            String CardCode = ((RMGM) this.getActivity().getApplication()).getAccessSelectedCardCode();
            String Search = ((RMGM) this.getActivity().getApplication()).getOpportunitiesSearchQuery();
            Integer Filter = ((RMGM) this.getActivity().getApplication()).getOpportunitiesFilterQuery();
            String Country = ((RMGM) this.getActivity().getApplication()).getSelectedCountry();

            // Initialize AsyncTask
            RequestTask asyncTask = new RequestTask();

            // Set before execute so the field is in place when the request starts. The execute
            // arguments are the address followed by name and value pairs.
            asyncTask.delegateOpportunitiesFragment = this;

            // Send call fo web service with all the required parameters
            asyncTask.execute(
                    "https://api.backend.example/RMGastroMobile_OpportunitiesSelected.php",
                    "GUID", GUID,
                    "cardcode", CardCode,
                    "SelectedCountry", Country,
                    "search", Search,
                    "filter", Integer.toString(Filter));
        }
    }

    /**
     * Acts only when the reply has exactly one response element and exactly one page element. An
     * empty string or any other shape leaves the pager as it is.
     */
    public void AsyncTaskResponse(String xmlString) {

        // Check if we can handle this response
        if(!xmlString.equals("")) {

            Document doc = XMLHelper.getDomElement(xmlString); // DOM element reuturned

            // Check if web service response is correct
            if (doc != null && doc.getElementsByTagName("response").getLength() == 1) {

                // Check if we got page number
                if(doc.getElementsByTagName("page").getLength() == 1) {
                    // Get selected page from a web service
                    Element nodeFirst = (Element)doc.getElementsByTagName("page").item(0);
                    // The page text is used directly as a zero-based pager index. A non-numeric
                    // value makes Integer.valueOf throw NumberFormatException.
                    Integer page = Integer.valueOf(XMLHelper.getCharacterDataFromElement(nodeFirst));

                    // Switch to the page returned by the web service
                    mViewPager.setCurrentItem(page);
                }
            }
        }
    }
}
