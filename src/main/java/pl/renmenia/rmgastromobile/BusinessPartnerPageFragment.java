/*
 * Shows one page of business partners in a swipe-to-refresh list and lets the user pick one for
 * the host activity. newInstance stores the page number in the arguments and onCreate reads it
 * back. onViewCreated wires the list, the refresh gesture and the row taps before its first call
 * to getDataFromURL. That method reads the search, filter and country settings from the
 * application object and hands them to a RequestTask, with this fragment as its delegate.
 * AsyncTaskResponse parses the XML reply into itemsList and puts a fresh adapter on the list, and
 * a row tap returns that partner's code and name as the activity result.
 */
package pl.renmenia.rmgastromobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BusinessPartnerPageFragment extends Fragment
{

    /**
     * Page number taken from the arguments in onCreate and sent with every request as the "page"
     * value.
     */
    private int mPage;

    SwipeRefreshLayout mSwipeRefreshLayout;

    RecyclerView mRecyclerView;

    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Putting the page in the arguments Bundle rather than in a field keeps it when the system
     * re-creates the fragment, since arguments are restored with it.
     */
    public static BusinessPartnerPageFragment newInstance(int page)
    {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        BusinessPartnerPageFragment fragment = new BusinessPartnerPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needs the fragment to come from newInstance, as getArguments is read here with no null
        // check.
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_businesspartner_page, container, false);
        // Fills mSwipeRefreshLayout and mRecyclerView from the inflated view; onViewCreated uses
        // both, so this binding must come first.
        ButterKnife.bind(this,view);
        return view;
    }

    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Cleared at the start of each reply and set only once the reply holds exactly one response
     * element, even when no partners follow it.
     */
    private boolean IsLoaded = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        //SwipeRefresh
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {
                        getDataFromURL();
                    }
                });

        // Positions index itemsList, the same list the current adapter shows, so a tapped row maps
        // straight to its partner.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                        getActivity().getBaseContext(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override public void onItemClick(View view, int position) {

                                CardCode = ((BusinessPartnerInfo) itemsList.get(position)).CardCode;
                                String Address = ((BusinessPartnerInfo) itemsList.get(position)).Address;
                                String NIP = ((BusinessPartnerInfo) itemsList.get(position)).NIP;

                                CardName = ((BusinessPartnerInfo) itemsList.get(position)).CardName;

                                // Return the selected partner to the calling activity
                                Intent data = new Intent(getContext(), BusinessPartnerListActivity.class);
                                data.putExtra("oCardCode", CardCode);
                                data.putExtra("CardName", CardName);
                                // The caller gets RESULT_OK with the extras "oCardCode" and
                                // "CardName"; finish then closes the activity so the result is
                                // delivered.
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();
                            }
                        })
        );

        //Searching Panel
        mLinearLayoutSearch = (LinearLayout)getActivity().findViewById(R.id.searchingPanelBP);
        //Loading Panel
        mLinearLayoutLoad = (LinearLayout)getActivity().findViewById(R.id.loadingPanelBP);

        // Runs only after both panels above are found, since getDataFromURL changes their
        // visibility; the panels belong to the activity's layout, not to this fragment's view.
        getDataFromURL();
    }

    public void getDataFromURL()
    {
        // The refresh gesture can call this when the fragment is no longer attached, and
        // getActivity would then give no activity to read settings from.
        if(!isAdded())
            return;

        // Searching
        mLinearLayoutSearch.setVisibility(View.GONE);
        // Loading
        mLinearLayoutLoad.setVisibility(View.VISIBLE);

        // The settings are read fresh on each call, so a changed search or filter in the
        // application object takes effect on the next refresh.
        final String GUID = ((RMGM)getActivity().getApplication()).getAccessGUID();
        final String cardcode = ((RMGM)getActivity().getApplication()).getAccessSelectedCardCode();
        final String search = ((RMGM)getActivity().getApplication()).getBusinessPartnerListSearchQuery();
        String filter = ((RMGM)getActivity().getApplication()).getBusinessPartnerListFilterQuery();
        Integer filterId = ((RMGM)getActivity().getApplication()).getBusinessPartnerListFilterId();

        final String SelectedCountry = ((RMGM)getActivity().getApplication()).getSelectedCountry();

        // filter, search and filterId must be set, because trim and Integer.toString would throw
        // on null, the last one by unboxing.
        filter = filter.trim();

        final RequestTask httpRequestTask = new RequestTask();
        httpRequestTask.delegateBusinessPartnerPageFragment = this;
        // After the address the arguments go as name/value pairs; for the second page the pair
        // sent is "page", "2".
        httpRequestTask.execute("https://api.vendor.example/RMGastroMobile_BusinessPartnerListActivity.php"
                , "GUID", GUID
                , "cardcode", cardcode
                , "SelectedCountry", SelectedCountry
                , "page", Integer.toString(mPage)
                , "search", search.trim()
                , "filter", filter.trim()
                , "filterId", Integer.toString(filterId).trim());
    }

    public void AsyncTaskResponse(String xmlResponse)
    {
        // A reply that comes after the fragment was detached has no screen to show it on.
        if (!isAdded())
            return;

        String messageErr = "";
        // The list is cleared in place, so itemsList stays the same object that the adapters and
        // the tap listener read.
        itemsList.clear();
        IsLoaded = false;

        if (!xmlResponse.equals("") )
        {
            Document doc = XMLHelper.getDomElement(xmlResponse);
            if(doc != null)
            {
                NodeList nl = doc.getElementsByTagName("response");
                // Anything other than exactly one response element counts as an incorrect reply; a
                // reply that parses to no document sets no message.
                if(nl.getLength() == 1)
                {
                    nl = doc.getElementsByTagName("BusinessPartner");
                    if(nl.getLength() > 0)
                    {
                        // Each child tag is optional, and a missing one leaves that field as the
                        // new BusinessPartnerInfo has it. getElementsByTagName searches all
                        // descendants, so the first match at any depth is taken.
                        for (int i = 0; i < nl.getLength(); i++)
                        {
                            Element e =  (Element) nl.item(i);
                            BusinessPartnerInfo cl = new BusinessPartnerInfo();

                            Element e2;

                            e2 =  (Element) e.getElementsByTagName("CardCode").item(0);
                            if(e2 != null)
                                cl.CardCode = XMLHelper.getCharacterDataFromElement(e2);
                            e2 =  (Element) e.getElementsByTagName("CardName").item(0);
                            if(e2 != null)
                                cl.CardName = XMLHelper.getCharacterDataFromElement(e2);
                            e2 =  (Element) e.getElementsByTagName("Address").item(0);
                            if(e2 != null)
                                cl.Address = XMLHelper.getCharacterDataFromElement(e2);
                            e2 =  (Element) e.getElementsByTagName("NIP").item(0);
                            if(e2 != null)
                                cl.NIP = XMLHelper.getCharacterDataFromElement(e2);

                            // A message tag can appear inside any partner; when several do, the
                            // last one read is kept.
                            e2 =  (Element) e.getElementsByTagName("message").item(0);
                            if(e2 != null)
                                messageErr = XMLHelper.getCharacterDataFromElement(e2);

                            itemsList.add(cl);
                        }
                    }

                    IsLoaded = true;
                }
                else
                {
                    messageErr = getString(R.string.error_incorrect_response);
                }
            }
        }
        else
        {
            messageErr = getString(R.string.error_no_response);
        }

        // With rows the search panel stays hidden; with none, only the loading panel is hidden and
        // the search panel keeps its current state.
        if(itemsList != null && !itemsList.isEmpty())
        {
            mLinearLayoutLoad.setVisibility(View.GONE);
            mLinearLayoutSearch.setVisibility(View.GONE);
        }
        else
        {
            mLinearLayoutLoad.setVisibility(View.GONE);
        }

        // A new adapter is set on each reply, so the list shows the rebuilt itemsList from the
        // top.
        BusinessPartnerAdapter cAdapter = new BusinessPartnerAdapter(getContext(), itemsList);
        mRecyclerView.setAdapter(cAdapter);

        //SwipeRefresh
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Holds BusinessPartnerInfo objects; the list is raw-typed, so readers cast each element.
     */
    public List itemsList = new ArrayList<>();

    private LinearLayout mLinearLayoutSearch = null;
    private LinearLayout mLinearLayoutLoad = null;

    /**
     * Hold the code and name of the last tapped partner.
     */
    private String CardCode = "";
    private String CardName = "";
}
