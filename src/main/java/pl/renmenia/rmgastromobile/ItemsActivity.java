/*
 * Shows item lists for one box across four tabs and keeps the tab and search state in the
 * application object, so the state survives leaving and reopening the screen. onCreate binds
 * views, saves the BoxList extra, builds the pager and restores the last page. onCreateOptionsMenu
 * restores the saved query and installs a listener. On submit, that listener stores the query,
 * rebuilds the pager and calls getDataFromUrl. Shortening the query after a submit clears the
 * stored query. AsyncTaskResponse moves the pager to the page number found in an XML reply. onStop
 * saves the current page.
 */
package pl.renmenia.rmgastromobile;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ItemsActivity extends AppCompatActivity {

    /**
     * Package-private so ItemsActivity_ViewBinding can assign it; it stays null until
     * ButterKnife.bind runs in onCreate.
     */
    ViewPager mViewPager;
    private TabLayout mTabLayout = null;
    private SearchView mSearchView = null;
    /**
     * Copy of the BoxList intent extra; getDataFromUrl reads the application's copy through its
     * own local of the same name.
     */
    private String BoxList = "";
    /**
     * The query text from the previous change event; onQueryTextChange compares its length with
     * the new text to detect deletions.
     */
    private String tempSearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);

        // Must run after setContentView, because the binding looks up viewPager in the decor view
        // and mViewPager is used a few lines later.
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.label_items));
        setSupportActionBar(toolbar);

        Drawable upArrow = ContextCompat.getDrawable(getBaseContext(), R.mipmap.ic_arrow_back_white_24dp);
        // Tints the back arrow drawable with the primary text color before it becomes the
        // navigation icon.
        upArrow.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The value is also stored in the application, where the pager adapter reads it for the
        // first tab title and getDataFromUrl sends it to the server.
        String value = getIntent().getStringExtra("BoxList");
        BoxList = value;
        ((RMGM) this.getApplication()).setItemsBoxList(value);

        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // Create an adapter that knows which fragment should be shown on each page
        mViewPager.setOffscreenPageLimit(4);
        // With four pages, an offscreen limit of four keeps every page's fragment alive while
        // swiping.
        mViewPager.setAdapter(new ItemsActivityPagerAdapter(getSupportFragmentManager(), this));
        mTabLayout.setupWithViewPager(mViewPager);

        // Check if the layout is laid out and attach the listener if necessary.
        if (ViewCompat.isLaidOut(mTabLayout)) {
            // The layout has already been laid out.
            mTabLayout.setupWithViewPager(mViewPager);
        } else {
            // Try again when a layout pass occurs.
            mTabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Runs the setup once after the first layout pass; the listener then removes
                    // itself so later layouts do not repeat it.
                    mTabLayout.setupWithViewPager(mViewPager);
                    mTabLayout.removeOnLayoutChangeListener(this);
                }
            });
        }

        // Restores the page saved by onStop or by a cleared search; setAdapter starts the pager at
        // page zero, so this has to come after it.
        mViewPager.setCurrentItem(((RMGM) this.getApplication()).getItemsCurrentPage());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_items, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem mSearchItem = menu.findItem(R.id.items_search);
        mSearchView = (SearchView) mSearchItem.getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // A saved query is put back without submitting it; the view is expanded, then focus is
        // cleared so the keyboard does not pop up.
        String SearchedText = ((RMGM) this.getApplication()).getItemsSearchQuery();
        tempSearch = SearchedText;
        if (SearchedText != null && !SearchedText.equals("")) {
            mSearchView.setQuery(SearchedText, false);
            mSearchView.setIconifiedByDefault(true);
            mSearchView.setIconified(false);
            mSearchView.clearFocus();
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                ((RMGM) ItemsActivity.this.getApplication()).setItemsSearchQuery(query);

                // setAdapter resets the pager to page zero, so the page shown before the submit is
                // read first and restored after.
                int PageNumber = mViewPager.getCurrentItem();

                mViewPager.setAdapter(new ItemsActivityPagerAdapter(getSupportFragmentManager(), getBaseContext()));
                mViewPager.setCurrentItem(PageNumber);

                ((RMGM) ItemsActivity.this.getApplication()).setItemsClearPage(true);

                // Sends the request for the page the pager is on after the rebuild.
                getDataFromUrl();

                mSearchView.clearFocus();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // The clear flag is set by a submit or by onStop. Example: after submitting
                // "pump", tempSearch is "pump"; deleting to "pum" gives 4 > 3, so the stored query
                // becomes empty, the pager is rebuilt on the same page and the flag is reset.
                // Further deletions then change nothing until the next submit.
                if (((RMGM) ItemsActivity.this.getApplication()).getItemsClearPage() == true) {
                    if (tempSearch.length() > query.length()) {
                        ((RMGM) ItemsActivity.this.getApplication()).setItemsSearchQuery("");

                        int PageNumber = mViewPager.getCurrentItem();

                        ((RMGM) ItemsActivity.this.getApplication()).setItemsCurrentPage(PageNumber);
                        mViewPager.setAdapter(new ItemsActivityPagerAdapter(getSupportFragmentManager(), getBaseContext()));
                        mViewPager.setCurrentItem(PageNumber);

                        ((RMGM) ItemsActivity.this.getApplication()).setItemsClearPage(false);
                    }
                }

                tempSearch = query;

                // Returning false leaves the SearchView's own handling of text changes in place.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Saves the current page and sets the clear flag, so the first deletion in the search box
     * after coming back clears the stored query.
     */
    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();

        ((RMGM) ItemsActivity.this.getApplication()).setItemsCurrentPage(mViewPager.getCurrentItem());
        ((RMGM)ItemsActivity.this.getApplication()).setItemsClearPage(true);

    }

    /**
     * Gathers the session values from the application and sends them as name-value pairs after the
     * URL. The filter is fixed at 0, and the page is the pager's zero-based index. The delegate
     * field points the task back at this activity.
     */
    public void getDataFromUrl() {
        String GUID = ((RMGM) ItemsActivity.this.getApplication()).getAccessGUID();
        String SelectedCardCode = ((RMGM) ItemsActivity.this.getApplication()).getAccessSelectedCardCode();
        String Search = ((RMGM) ItemsActivity.this.getApplication()).getItemsSearchQuery();
        Integer Filter = 0;
        String SelectedCountry = ((RMGM) ItemsActivity.this.getApplication()).getSelectedCountry();
        String BoxList = ((RMGM) ItemsActivity.this.getApplication()).getItemsBoxList();
        String User = ((RMGM) ItemsActivity.this.getApplication()).getSelectedUser();
        String Page = Integer.toString(mViewPager.getCurrentItem());

        RequestTask requestTask = new RequestTask();
        requestTask.delegateItemsActivity = ItemsActivity.this;
        requestTask.execute("https://api.vendor.example/Mobile_ItemsSelected.php", "GUID", GUID, "cardcode", SelectedCardCode,"SelectedCountry", SelectedCountry, "search", Search, "filter", Integer.toString(Filter), "BoxList", BoxList, "User", User, "page", Page);
    }

    /**
     * Ignores an empty reply. Otherwise it needs exactly one response element and exactly one page
     * element. Example: a reply with a single page element holding 2 moves the pager to the third
     * tab. Page text that is not a number makes Integer.valueOf throw NumberFormatException.
     */
    public void AsyncTaskResponse(String response) {
        if (!"".equals(response)) {
            Document doc = XMLHelper.getDomElement(response);
            if (doc != null) {
                NodeList nl = doc.getElementsByTagName("response");
                if (nl.getLength() == 1) {
                    NodeList nd = doc.getElementsByTagName("page");
                    if (nd.getLength() == 1) {
                        Integer page = Integer.valueOf(XMLHelper.getCharacterDataFromElement((Element) nd.item(0)));
                        mViewPager.setCurrentItem(page);
                    }
                }
            }
        }
    }
}
