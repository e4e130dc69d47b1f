/*
 * Shows one page of items in a vertical list filled from an XML reply, and lets the user pick an
 * item or open its details. onViewCreated sets up the list, pull-to-refresh and tap handlers, then
 * starts the first fetch. getDataFromURL builds the request from values held by the application
 * object plus this fragment's page number, and the RequestTask hands its reply back through
 * AsyncTaskResponse. That method parses the reply into itemsList, reports errors with a toast and,
 * for connection failures, an offline snackbar with a reconnect action. It then puts a new adapter
 * on the list and stops the refresh spinner. The tap handlers read itemsList by row position, so
 * the list and the adapter must stay in step.
 */
package pl.renmenia.rmgastromobile;

import android.app.Activity;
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

public class ItemsPageFragment extends Fragment {
    //Variables
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Rebuilt on every reply; the click handlers index it by row position, which holds because the
     * adapter set at the end of AsyncTaskResponse is built from this same list.
     */
    public List itemsList = new ArrayList();
    //Vars - views
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    //Layout Manager
    private LinearLayoutManager mLinearLayoutManager;
    //Vars - properties
    private boolean IsLoaded = false;
    /**
     * Sent to the server as the "page" request parameter.
     */
    private int mPage;
    private int abadonedPage = -1;

    /**
     * The page number travels in the fragment's argument Bundle under ARG_PAGE, which the
     * framework keeps when it re-creates the fragment, unlike a constructor argument.
     */
    public static ItemsPageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        ItemsPageFragment fragment = new ItemsPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the arguments were set, as newInstance does, so creating
        // the fragment any other way makes this line throw.
        mPage = getArguments().getInt(ARG_PAGE);
        abadonedPage = ((RMGM) getActivity().getApplication()).getItemsCurrentPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_items_page, container, false);
        // Fills mSwipeRefreshLayout and mRecyclerView; they stay null until this runs, and
        // onViewCreated relies on them.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Create linear layout (one row - one item)
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Set up recycle view (has fixed size and above layout manager)
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Set listener for swipe to refresh
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the same fetch; the spinner it shows is turned off only
                // at the end of AsyncTaskResponse.
                getDataFromURL();
            }
        });

        // Both callbacks read itemsList at the touched position, which matches the shown rows
        // because the adapter is built from that list.
        mRecyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(getActivity().getBaseContext(), mRecyclerView, new ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        //Values are passing to activity & mobile form fragment
                        String ItemCode = ((ItemsInfo) itemsList.get(position)).ItemCode;
                        String ItemName = ((ItemsInfo) itemsList.get(position)).ItemName;
                        String SuppCatNum = ((ItemsInfo) itemsList.get(position)).SuppCatNum;
                        String OnHand = ((ItemsInfo) itemsList.get(position)).OnHand;
                        String OnStock = ((ItemsInfo) itemsList.get(position)).OnStock;
                        String WhsCode = ((ItemsInfo) itemsList.get(position)).WhsCode;
                        String Price = ((ItemsInfo) itemsList.get(position)).Price;
                        String Currency = ((ItemsInfo) itemsList.get(position)).Currency;
                        String Rate = ((ItemsInfo) itemsList.get(position)).Rate;
                        String InvntItem = ((ItemsInfo) itemsList.get(position)).InvntItem;

                        Intent data = new Intent();
                        data.putExtra("ItemCode", ItemCode);
                        data.putExtra("ItemName", ItemName);
                        data.putExtra("SuppCatNum", SuppCatNum);
                        data.putExtra("OnHand", OnHand);
                        data.putExtra("OnStock", OnStock);
                        data.putExtra("WhsCode", WhsCode);
                        data.putExtra("Price", Price);
                        data.putExtra("Currency", Currency);
                        data.putExtra("Rate", Rate);
                        data.putExtra("InvntItem", InvntItem);

                        // The result is set before finish so the activity that started this screen
                        // receives RESULT_OK with these extras.
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                        // Intent (ACTIVITY) to show Item Properties
                        String ItemCode = ((ItemsInfo) itemsList.get(position)).ItemCode;
                        // Only the item code is passed to ItemActivity.
                        Intent intent = new Intent(getActivity().getBaseContext(), ItemActivity.class);
                        intent.putExtra("ItemCode", ItemCode);

                        // Started from the fragment rather than the activity, so the result is
                        // routed back through this fragment.
                        startActivityForResult(intent, 83);
                    }
                }));
        // The first load starts as soon as the view is ready, without a pull gesture.
        getDataFromURL();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called from the first load, pull-to-refresh and the snackbar's reconnect action; each call
     * starts a new request.
     */
    public void getDataFromURL() {
        // A refresh or reconnect can fire after the fragment was detached, when getActivity()
        // would be null, so nothing is sent then.
        if (isAdded()) {
            String AccessGUID = ((RMGM) getActivity().getApplication()).getAccessGUID();
            String AccessCardCode = ((RMGM) getActivity().getApplication()).getAccessSelectedCardCode();
            String AccessSearchQuery = ((RMGM) getActivity().getApplication()).getItemsSearchQuery();
            // The filter is always sent as "0".
            Integer AccessFilter = 0;
            String AccessCountry = ((RMGM) getActivity().getApplication()).getSelectedCountry();
            String AccessBoxList = ((RMGM) getActivity().getApplication()).getItemsBoxList();
            String AccessUser = ((RMGM) getActivity().getApplication()).getSelectedUser();

            // The delegate is set before execute so the reply reaches AsyncTaskResponse. After the
            // address, the arguments are alternating name and value pairs; on page 2 the pair is
            // "page", "2".
            RequestTask requestTask = new RequestTask();
            // Receives the response in AsyncTaskResponse
            requestTask.delegateItemsPageFragment = ItemsPageFragment.this;
            // URL TO DOCUMENT
            requestTask.execute("https://api.vendor.example/Mobile_ItemsActivity.php", "GUID", AccessGUID, "cardcode", AccessCardCode, "SelectedCountry", AccessCountry, "page", Integer.toString(mPage),
                    "search", AccessSearchQuery, "filter", Integer.toString(AccessFilter), "BoxList", AccessBoxList, "User", AccessUser);
        }
    }

    public void AsyncTaskResponse(String response) {
        // A reply that comes after the fragment was detached has no screen to show it on.
        if (!isAdded()) {
            return;
        }

        // Clearing first means a failed reply leaves an empty list instead of the previous page.
        itemsList.clear();
        IsLoaded = false;

        // An empty reply becomes the no-response message.
        if (!response.equals("")) {
            // ANALIZE FETCHERD XML
            Document Xml = XMLHelper.getDomElement(response);

            // If parsing returns null, response keeps the raw reply text, and that text is what
            // the toast shows.
            if (Xml != null) {
                NodeList nodeListResponse = Xml.getElementsByTagName("response");
                // Exactly one response element marks a valid reply; zero or several give the
                // incorrect-response message.
                if (nodeListResponse.getLength() == 1) {
                    // LOOP THROUGH ALL ITEMS IN XML AND SAVE THEM ON ITEMS LIST
                    NodeList nodeListItems = Xml.getElementsByTagName("item");
                    // A valid reply with no item elements still counts as loaded: the list is
                    // empty and no toast appears.
                    if (nodeListItems.getLength() > 0) {
                        for (int i = 0; i < nodeListItems.getLength(); i++) {
                            // Each field is read by tag name with item(0), so only the first
                            // matching tag inside the item is used.
                            Element e = (Element) nodeListItems.item(i);

                            // Create New Item
                            ItemsInfo item = new ItemsInfo();
                            // ADD ITEMS INFO TO PROPER FIELDS
                            item.ItemCode = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("ItemCode").item(0));
                            item.ItemName = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("ItemName").item(0));
                            item.SuppCatNum = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("SuppCatNum").item(0));
                            item.OnHand = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("OnHand").item(0));
                            item.WhsCode = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("WhsCode").item(0));
                            item.Price = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Price").item(0));
                            item.Currency = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Currency").item(0));
                            item.Rate = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Rate").item(0));
                            item.InvntItem = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("InvntItem").item(0));
                            item.OnStock = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("OnStock").item(0));
                            item.SWW = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("SWW").item(0));
                            item.SL1Code = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("SL1Code").item(0));
                            item.instruction = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("instruction").item(0));
                            item.spare_parts = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("spare_parts").item(0));
                            item.declaration_of_conformity = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("declaration_of_conformity").item(0));
                            item.technical_data_sheet = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("technical_data_sheet").item(0));

                            // add object to array list "itemsList"
                            itemsList.add(item);
                        }
                    }
                    IsLoaded = true;
                    // An empty response marks success, so the toast below is skipped.
                    response = "";
                } else {
                    response = getString(R.string.error_incorrect_response);
                }
            }
        } else {
            response = getString(R.string.error_no_response);
        }

        // DISPLAY TOAST WITH RESPONSE IF NOT EMPTY
        if (response != "") {
            // Any non-empty text here is either an error message or an unparsed reply.
            if (isAdded()) {
                // Every message gets a toast; only the three connection-failure messages also
                // raise the snackbar, and those must come in as the reply itself, since this
                // method only sets the incorrect-response and no-response messages.
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), response, Toast.LENGTH_LONG);
                toast.show();

                //If unable to connect to the server
                if (response.equals(getString(R.string.error_no_internet_connection)) || response.equals(getString(R.string.error_bad_site_address)) || response.equals(getString(R.string.error_no_server_response))) {
                    //Display snack: Offline - "attempt to reconnect "
                    Snackbar snackbar = Snackbar.make(mSwipeRefreshLayout, getString(R.string.label_offline), Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.label_reconnect), new View.OnClickListener() {
                                // The indefinite snackbar stays until the user taps reconnect,
                                // which reruns getDataFromURL.
                                @Override
                                public void onClick(View view) {
                                    getDataFromURL();
                                }
                            });

                    // Color of the Snackbar message text
                    View sbView = snackbar.getView();
                    // The recolouring looks up the snackbar's own text and action views by their
                    // design-library ids.
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), R.color.textColorPrimary));
                    // Color of the action button text
                    TextView textViewAction = (TextView) sbView.findViewById(R.id.snackbar_action);
                    textViewAction.setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), R.color.snackbarButton));
                    // Show snackbar
                    snackbar.show();
                }
            }
        }

        // A new adapter is set after every reply, success or failure, so the list always shows the
        // current itemsList; the spinner is stopped in either case.
        ItemsAdapter adapter = new ItemsAdapter(getContext(), itemsList);
        mRecyclerView.setAdapter(adapter);

        // Stop refreshing
        mSwipeRefreshLayout.setRefreshing(false);

    }
}
