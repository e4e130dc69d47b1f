/*
 * Hosts the services screen: a ViewPager of per-status lists tied to the activity's TabLayout,
 * plus a search box and a filter dialog in the options menu. The search text and filter id are
 * kept on the RMGM application object. Every change stores the new value there, gives the pager a
 * fresh ServicesFragmentPagerAdapter and puts back the tab index that was showing. A submitted
 * search also posts the query to a second endpoint, and the <page> number in that reply picks the
 * tab to show. mViewPager is filled by ButterKnife.bind in onCreateView, so it is null before that
 * call.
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

import butterknife.ButterKnife;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServicesFragment extends Fragment implements
        ServicesFilterDialogFragment.ServicesFilterDialogListener {

    ViewPager mViewPager;

    private TabLayout mTabLayout = null;
    /**
     * Assigned each time onCreateOptionsMenu runs; the query listener and onDialogPositiveClick
     * clear its focus after rebuilding the pager.
     */
    private SearchView mSearchView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes. The views are recreated and
        // rebound each time.
        setRetainInstance(true);

        // Replaces the process-wide default handler, which serves every thread that has no handler
        // of its own, so such uncaught exceptions go through handleUncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {

                handleUncaughtException(thread, ex);
            }
        });
    }

    /**
     * Logs the exception, then ends the process with status 1.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {

        Log.e("error", "Uncaught exception", e);
        System.exit(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inform the fragment manager that this fragment has menu item
        setHasOptionsMenu(true);

        // Fragment's UI
        View v = inflater.inflate(R.layout.fragment_services, container,
                false);
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // TabLayout is on MainActivity
        mTabLayout = (TabLayout) getActivity().findViewById(R.id.tabLayout);

        // Keeps up to three pages on each side of the current one alive, so moving between nearby
        // tabs does not destroy their page fragments and loaded lists.
        mViewPager.setOffscreenPageLimit(3);
        // Uses the child fragment manager because the page fragments live inside this fragment;
        // the adapter reads the tab count and titles through the activity's application.
        mViewPager.setAdapter(new ServicesFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
        mTabLayout.setupWithViewPager(mViewPager);

        // If the TabLayout has not been laid out yet, linking is repeated after its first layout
        // pass; the listener removes itself so this happens once.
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

        switch (item.getItemId()) {

            case R.id.services_filter:

                DialogFragment dialog = new ServicesFilterDialogFragment();
                // Making this fragment the dialog's target, with request code 0, gives the dialog
                // a way back to the ServicesFilterDialogListener methods implemented here.
                dialog.setTargetFragment(ServicesFragment.this, 0);
                dialog.show(getFragmentManager(), "missiles");

                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu
        inflater.inflate(R.menu.menu_services, menu);

        // Define Searchable
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        // Get SearchView
        mSearchView = (SearchView) menu.findItem(R.id.services_search).getActionView();

        // Associate searchable configuration with the SearchView
        mSearchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));

        // A query stored earlier is put back into the box: it is expanded, filled without
        // submitting, and unfocused.
        String vServicesSearchQuery = ((RMGM) getActivity().getApplication()).getServicesSearchQuery();
        if (vServicesSearchQuery != null && !vServicesSearchQuery.equals("")) {
            // Fill SearchView
            mSearchView.setIconifiedByDefault(true);
            mSearchView.setIconified(false);
            mSearchView.setQuery(vServicesSearchQuery, false);
            mSearchView.clearFocus();
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Stores the query, rebuilds the pager on the same tab, then asks the server which tab
            // to show; returning true tells SearchView the submit is handled, so its default
            // search action does not run.
            @Override
            public boolean onQueryTextSubmit(String query) {

                ((RMGM) getActivity().getApplication()).setServicesSearchQuery(query);

                int currentTab = mViewPager.getCurrentItem();
                mViewPager.setAdapter(new ServicesFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
                mViewPager.setCurrentItem(currentTab);
                mSearchView.clearFocus();

                // force refresh data
                getDataFromURL();

                return true;
            }

            // Acts only when the box has just been emptied while a non-empty query is stored. For
            // example, with "pump" stored and the box cleared to "", the query is reset and the
            // pager rebuilt; later empty changes see "" stored and do nothing. Returning false
            // leaves the default handling in place.
            @Override
            public boolean onQueryTextChange(String query) {

                // Reset search query only if last one was NOT empty
                if (query.equals("") && !((RMGM) getActivity().getApplication()).getServicesSearchQuery().equals("")) {

                    ((RMGM) getActivity().getApplication()).setServicesSearchQuery(query);

                    int currentTab = mViewPager.getCurrentItem();
                    mViewPager.setAdapter(new ServicesFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
                    mViewPager.setCurrentItem(currentTab);
                    mSearchView.clearFocus();
                }

                return false;
            }
        });
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int filterId) {

        ((RMGM) getActivity().getApplication()).setServicesFilterQuery(filterId);

        // Follows the same rebuild sequence as the search listener, after storing the chosen
        // filter id.
        int currentTab = mViewPager.getCurrentItem();
        mViewPager.setAdapter(new ServicesFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
        mViewPager.setCurrentItem(currentTab);
        mSearchView.clearFocus();
    }

    /**
     * Cancelling leaves the stored filter id unchanged.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int filterId) {

    }

    // Second step - Get changed data
    public void getDataFromURL() {

        // getActivity() is only usable while the fragment is attached; a detached call sends
        // nothing.
        if (isAdded()) {

            String GUID = ((RMGM) getActivity().getApplication()).getAccessGUID();
            String CardCode = ((RMGM) getActivity().getApplication()).getAccessSelectedCardCode();
            String Search = ((RMGM) getActivity().getApplication()).getServicesSearchQuery();
            Integer Filter = ((RMGM) getActivity().getApplication()).getServicesFilterQuery();
            String SelectedCountry = ((RMGM) getActivity().getApplication()).getSelectedCountry();

            String urlServicesSelected = "https://api.backend.example/Mobile_ServicesSelected.php";

            // The URL comes first, then name/value pairs; the filter id is turned into text.
            String[] postParametersServicesSelected = {urlServicesSelected, "GUID", GUID, "cardcode", CardCode, "SelectedCountry", SelectedCountry, "search", Search, "filter", Integer.toString(Filter)};
            RequestTask taskServicesSelected = new RequestTask();
            taskServicesSelected.delegateServicesFragment = this;
            taskServicesSelected.execute(postParametersServicesSelected);
        }

    }

    // Third step - Async response from REST API
    public void AsyncTaskResponse(String output) {

        // An empty reply, an unparseable one, or one without exactly one <response> and one <page>
        // tag leaves the current tab as it is.
        if (!output.equals("")) {
            // DOM OBJECT
            Document doc = XMLHelper.getDomElement(output);

            // only one expected tag <response> and one tag <page>
            if (doc != null && doc.getElementsByTagName("response").getLength() == 1
                    && doc.getElementsByTagName("page").getLength() == 1) {

                // get page and change tab page
                Element ePage = (Element) doc.getElementsByTagName("page").item(0);
                // The page text is used as a zero-based tab index: <page>2</page> selects the
                // third tab.
                Integer iVal = Integer.valueOf(XMLHelper.getCharacterDataFromElement(ePage));
                mViewPager.setCurrentItem(iVal);
            }
        }
    }

}
