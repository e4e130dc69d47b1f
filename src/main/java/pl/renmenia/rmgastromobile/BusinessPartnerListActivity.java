/*
 * Hosts the two business partner pages in a tabbed ViewPager and lets the user narrow them with a
 * filter dialog or a search box. The filter choice and the query text are stored in the
 * application object (RMGM) and read back when the activity and its menu are created. Whenever
 * either one changes, the pager gets a new adapter so its pages are built again, and the current
 * tab is restored. The filter options are built from the CardCode and CardName intent extras.
 */
package pl.renmenia.rmgastromobile;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

public class BusinessPartnerListActivity extends AppCompatActivity {

    @BindView(R.id.BPviewPager) ViewPager mViewPager;
    /**
     * CardCode and CardName come from the starting intent and may be null, and the filter labels
     * and values use "" in that case.
     */
    private String CardCode ="";
    private String NIP = "";
    private String CardName = "";
    public ArrayList<String> ArrayListFilter;
    private TabLayout mTabLayout = null;
    private SearchView mSearchView = null;
    /**
     * Index of the selected filter option: 0 for code, 1 for name and 2 for all. A value of -1
     * leaves no option checked in the dialog.
     */
    public int filterId = -1;
    public String filter = "";
    public String SrcCallId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_business_partner_list);
        View progress = findViewById(R.id.searchingPanelBP);

        progress.setVisibility(View.VISIBLE);

        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.BPtoolbar);
        toolbar.setTitle(getResources().getString(R.string.label_business_partner));
        setSupportActionBar(toolbar);

        Drawable backArrow = ContextCompat.getDrawable(getBaseContext(), R.mipmap.ic_arrow_back_white_24dp);
        backArrow.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(backArrow);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((RMGM)getApplication()).setBusinessPartnerItemRefresh(false);

                BusinessPartnerListActivity.this.onBackPressed();
            }

        });

        mTabLayout = (TabLayout) findViewById(R.id.BPtabLayout);

        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new BusinessPartnerActivityPagerAdapter(getSupportFragmentManager(), BusinessPartnerListActivity.this));

        mTabLayout.setupWithViewPager(mViewPager);

        Intent intent = getIntent();
        CardCode = intent.getStringExtra("CardCode");
        CardName = intent.getStringExtra("CardName");
        SrcCallId = intent.getStringExtra("CardName");

        ArrayListFilter = new ArrayList<String>();

        // The three labels are in the order the filter switch expects, with index 0 for code, 1
        // for name and 2 for all. With CardCode "C1", the first label reads "<code label>: C1".
        ArrayListFilter.add(getString(R.string.label_business_partner_code)+": "+(CardCode ==null ? "" :CardCode));
        ArrayListFilter.add(getString(R.string.label_business_partner_name)+": "+(CardName ==null ? "" :CardName));
        ArrayListFilter.add(getString(R.string.label_all));

         // Restores the last filter choice so the dialog opens with that option checked.
         filterId = ((RMGM) getApplication()).getBusinessPartnerListFilterId();

    }

   @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.businessPartnerList_filter) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.label_filter);


            // Tapping an option only records its index, and the choice takes effect when the
            // positive button is pressed.
            builder.setSingleChoiceItems(ArrayListFilter.toArray(new String[ArrayListFilter.size()]), filterId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    filterId = item;
                }
            })
                    .setPositiveButton(R.string.label_filter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // With no choice made (-1), filter keeps its previous value. Cases 0
                            // and 1 use "" when the matching extra was absent.
                            switch (filterId) {
                                case 0:
                                    filter = CardCode == null ? "" : CardCode;
                                    break;

                                case 1:
                                    filter = CardName == null ? "" : CardName;
                                    break;

                                case 2:
                                    filter = "";
                                    break;

                            }

                            ((RMGM)getApplication()).setBusinessPartnerListFilterQuery(filter);

                            ((RMGM)getApplication()).setBusinessPartnerListFilterId(filterId);

                            // A new adapter makes the pager build its pages again, and the
                            // position read first returns the user to the same tab afterwards.
                            int pos = mViewPager.getCurrentItem();
                            mViewPager.setAdapter(new BusinessPartnerActivityPagerAdapter(getSupportFragmentManager(), getBaseContext()));
                            mViewPager.setCurrentItem(pos);
                            // mSearchView is set in onCreateOptionsMenu, which runs before any
                            // menu item, including this filter item, can be chosen.
                            mSearchView.clearFocus();

                        }
                    })
                    .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Cancel stores nothing but still rebuilds the pages and keeps the
                            // current tab.
                            int pos = mViewPager.getCurrentItem();
                            mViewPager.setAdapter(new BusinessPartnerActivityPagerAdapter(getSupportFragmentManager(), getBaseContext()));
                            mViewPager.setCurrentItem(pos);
                            mSearchView.clearFocus();

                        }
                    });

            builder.create();
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_business_partner_list, menu);

        // Ties the search view to this activity's searchable configuration, taken from the
        // SearchManager.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.businessPartnerList_search);

        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName())
        );
        String searchQuery = ((RMGM) getApplication()).getBusinessPartnerListSearchQuery();
        // A saved non-empty query is put back into an expanded search view without being
        // submitted, and focus is cleared. Otherwise the view stays collapsed.
        if (searchQuery != null && !searchQuery.equals("")) {
            mSearchView.setQuery(searchQuery, false);
            mSearchView.setIconifiedByDefault(true);
            mSearchView.setIconified(false);
            mSearchView.clearFocus();
        }
        else{
            mSearchView.onActionViewCollapsed();
        }


        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                ((RMGM) getApplication()).setBusinessPartnerListSearchQuery(s);

                // After the submitted query is stored in the application object, the pages are
                // rebuilt and the current tab is kept.
                int pos = mViewPager.getCurrentItem();
                mViewPager.setAdapter(new BusinessPartnerActivityPagerAdapter(getSupportFragmentManager(), getBaseContext()));
                mViewPager.setCurrentItem(pos);
                mSearchView.clearFocus();


                // Returning true marks the query as handled, so SearchView does not launch its own
                // search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only clearing the text to "" takes effect while typing: the empty query is
                // stored and the pages are rebuilt. Any other text waits for a submit.
                if (s.equals("")) {
                    ((RMGM) getApplication()).setBusinessPartnerListSearchQuery(s);

                    int pos = mViewPager.getCurrentItem();
                    mViewPager.setAdapter(new BusinessPartnerActivityPagerAdapter(getSupportFragmentManager(), getBaseContext()));
                    mViewPager.setCurrentItem(pos);
                    mSearchView.clearFocus();

                }

                // Returning false leaves SearchView's default handling of text changes in place.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


}
