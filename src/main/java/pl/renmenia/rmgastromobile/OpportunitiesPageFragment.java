/*
 * Shows one status page of opportunities as a list that loads from the web service and reloads on
 * swipe-down. newInstance stores the 1-based page number in the arguments and onCreate reads it
 * back. onViewCreated wires up the list, the refresh gesture and row taps, then makes the first
 * request. AsyncTaskResponse takes an XML reply string and rebuilds itemsList. It reports errors
 * as a toast, adds an offline snackbar with a reconnect action for connection errors, then sets a
 * fresh adapter and stops the refresh spinner.
 */
package pl.renmenia.rmgastromobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OpportunitiesPageFragment extends Fragment {

    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Status number sent to the service as "status". The pager adapter passes position plus one,
     * so the first tab is 1.
     */
    private int mPage;

    /**
     * Set to false at the start of every reply, and set to true only after a reply with one
     * response element has been parsed.
     */
    private boolean IsLoaded = false;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * The adapter set in AsyncTaskResponse receives this same list, and the click listener indexes
     * it by row position, so it must hold the rows in display order.
     */
    public List itemsList = new ArrayList();

    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;

    public static OpportunitiesPageFragment newInstance(int page) {
        Bundle args = new Bundle();
        // Kept in the arguments bundle so the page number comes back when the system recreates the
        // fragment.
        args.putInt(ARG_PAGE, page);
        OpportunitiesPageFragment fragment = new OpportunitiesPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Relies on newInstance having set the arguments; a fragment built with the plain
        // constructor has none.
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_opportunities_page, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // using a linear layout manager
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Tells RecyclerView that its own size does not depend on its contents, so item changes
        // need not relayout the list itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // On swipe down
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromURL();
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is the tapped row's index in itemsList. OpprId must hold a whole
                // number, because Integer.parseInt throws on anything else.
                final String OpprId = ((OpportunitiesInfo) itemsList.get(position)).OpprId;

                Intent myIntent = new Intent(getActivity().getBaseContext(), OpportunityActivity.class);

                myIntent.putExtra("OpprId", Integer.parseInt(OpprId));

                startActivityForResult(myIntent, 4);
            }
        }));

        // Get all data from a web service
        getDataFromURL();
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Builds a request for this page's status from the saved search, filter, country, card code,
     * GUID and company user name. Nothing is sent once the fragment is detached, as every value
     * comes through the activity.
     */
    public void getDataFromURL() {

        if(this.isAdded()) {
            String GUID = ((RMGM) this.getActivity().getApplication()).getAccessGUID();
            String CardCode = ((RMGM) this.getActivity().getApplication()).getAccessSelectedCardCode();
            String Status = Integer.toString(mPage);
            String Search = ((RMGM) this.getActivity().getApplication()).getOpportunitiesSearchQuery();
            Integer Filter = ((RMGM) this.getActivity().getApplication()).getOpportunitiesFilterQuery();
            String Country = ((RMGM) this.getActivity().getApplication()).getSelectedCountry();
            String CompanyUsername = ((RMGM) this.getActivity().getApplication()).getCompanyUsername();

            // Initialize AsyncTask
            RequestTask asyncTask = new RequestTask();

            // Set before execute so the field is in place when the request starts. The arguments
            // after the address are name and value pairs.
            asyncTask.delegateOpportunitiesPageFragment = this;

            // Send call fo web service with all the required parameters
            asyncTask.execute(
                    "https://api.backend.example/RMGastroMobile_OpportunitiesActivity.php",
                    "GUID", GUID,
                    "cardcode", CardCode,
                    "SelectedCountry", Country,
                    "status", Status,
                    "search", Search,
                    "filter", Integer.toString(Filter),
                    "CompanyUsername", CompanyUsername);
        }
    }


    public void AsyncTaskResponse(String xmlString) {
        // A reply that comes after the fragment was detached has no screen to show it on.
        if (!isAdded()) {
            return;
        }


        // Cleared first so each reply replaces the list instead of adding to it; after any error
        // the page shows an empty list.
        itemsList.clear();

        IsLoaded = false;

        // An empty reply uses error_no_response, and a parsed document without exactly one
        // response element uses error_incorrect_response. Text that does not parse into a document
        // is shown as the message itself.
        String ErrorMessage = "";

        // Check if we can handle this response
        if(!xmlString.equals("")) {

            Document doc = XMLHelper.getDomElement(xmlString); // DOM element reuturned

            // If we got correct document
            if (doc != null) {

                // Check if web service response is correct
                if (doc.getElementsByTagName("response").getLength() == 1) {

                    // Check if we got any service information
                    if(doc.getElementsByTagName("service").getLength() > 0) {

                        // Each service element becomes one OpportunitiesInfo, filled from the text
                        // of the first child element named after each field. For example, three
                        // service elements give three rows in reply order.
                        NodeList nodesFirst = doc.getElementsByTagName("service");

                        for (int i = 0; i < nodesFirst.getLength(); i++)
                        {
                            Element elTable = (Element) nodesFirst.item(i);

                            OpportunitiesInfo info = new OpportunitiesInfo();

                            info.OpprId = XMLHelper.getCharacterDataFromElement((Element) elTable.getElementsByTagName("OpprId").item(0));
                            info.CardName = XMLHelper.getCharacterDataFromElement((Element) elTable.getElementsByTagName("CardName").item(0));
                            info.Name = XMLHelper.getCharacterDataFromElement((Element) elTable.getElementsByTagName("Name").item(0));
                            info.MaxSumLoc = XMLHelper.getCharacterDataFromElement((Element) elTable.getElementsByTagName("MaxSumLoc").item(0));
                            info.OpenDate = XMLHelper.getCharacterDataFromElement((Element) elTable.getElementsByTagName("OpenDate").item(0));
                            info.PredDate = XMLHelper.getCharacterDataFromElement((Element) elTable.getElementsByTagName("PredDate").item(0));
                            info.Status = XMLHelper.getCharacterDataFromElement((Element) elTable.getElementsByTagName("Status").item(0));
                            info.UserCode = XMLHelper.getCharacterDataFromElement((Element) elTable.getElementsByTagName("UserCode").item(0));
                            info.Subject = XMLHelper.getCharacterDataFromElement((Element) elTable.getElementsByTagName("Subject").item(0));

                            // We got everything - add this service data to a list
                            itemsList.add(info);
                        }
                    }

                    // We got everything - set IsLoaded variable which indicates that data has been loaded to true
                    IsLoaded = true;

                } else {
                    ErrorMessage = getString(R.string.error_incorrect_response);
                }
            } else {
                // The response is not a document - treat it as an error message
                ErrorMessage = xmlString;
            }
        } else {
            ErrorMessage = getString(R.string.error_no_response);
        }

        // Every error shows a toast. Only the three connection messages, matched against those
        // string resources, also show the offline snackbar.
        if(ErrorMessage != "") {
            if(this.isAdded()) {
                // Show reason why we can't do anything
                Toast.makeText(this.getActivity().getApplicationContext(), ErrorMessage, Toast.LENGTH_LONG).show();

                // Enable offline mode is there is necessary
                if (ErrorMessage.equals(getString(R.string.error_no_internet_connection)) ||
                        ErrorMessage.equals(getString(R.string.error_bad_site_address)) ||
                        ErrorMessage.equals(getString(R.string.error_no_server_response))) {

                    // Show snack with reconnect button
                    Snackbar snackbar = Snackbar.make(mSwipeRefreshLayout, getString(R.string.label_offline), Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.label_reconnect), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The reconnect action sends the same request again.
                                    getDataFromURL();
                                }
                            });

                    // Getting the snackbar view.
                    View snackbar_view = snackbar.getView();

                    // Changing message text color
                    ((TextView) snackbar_view.findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor(this.getActivity().getBaseContext(), R.color.textColorPrimary));
                    // Changing action button text color
                    ((TextView) snackbar_view.findViewById(R.id.snackbar_action)).setTextColor(ContextCompat.getColor(this.getActivity().getBaseContext(), R.color.snackbarButton));

                    // Show
                    snackbar.show();
                }
            }
        }

        // Specify an adapter
        OpportunitiesAdapter mAdapter = new OpportunitiesAdapter(getContext(), itemsList);

        // Set on every reply, after errors too, so the list always shows the current itemsList,
        // which may be empty.
        mRecyclerView.setAdapter(mAdapter);

        // Assume that we want to hide swipe loading animation when the response is retieved
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
