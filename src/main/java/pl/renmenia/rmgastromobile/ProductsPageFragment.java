/*
 * Shows one page of products in a pull-to-refresh list and opens ItemActivity for a tapped
 * product. The page number comes in through the arguments set by newInstance. getDataFromURL sends
 * it to the server along with the search text, country, user and card code read from the
 * application object. The XML reply comes back into AsyncTaskResponse, which rebuilds itemsList
 * from the <item> elements, shows a toast or an offline Snackbar on failure, sets a new adapter
 * and stops the refresh spinner. The click listener reads itemsList by position, so the adapter
 * must always be built from that same list.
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

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProductsPageFragment extends Fragment {

    /**
     * Filled by ProductsPageFragment_ViewBinding when onCreateView binds the view; both fields are
     * null before that and after unbinding.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecyclerView;

    public static final String ARG_PAGE = "ARG_PAGE";

    private int mPage;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Set false at the start of every AsyncTaskResponse and true only when the reply held exactly
     * one <response> element, even if that reply had no items.
     */
    private boolean IsLoaded = false;

    private int abadonedPage = -1;

    /**
     * Holds ProductsInfo objects; AsyncTaskResponse clears and refills this same object, and each
     * new adapter gets it, so a tap position indexes the row on screen.
     */
    public List itemsList;

    /**
     * Creating the list here means the click listener and adapter never see null, even before the
     * first reply.
     */
    public ProductsPageFragment() {
        itemsList = new ArrayList();
    }

    /**
     * Stores the page in the arguments Bundle, which the framework keeps when it recreates the
     * fragment; newInstance(2) gives mPage 2 and a request with page=2.
     */
    public static ProductsPageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        ProductsPageFragment fragment = new ProductsPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for a fragment made with the bare constructor, so instances must
        // come from newInstance.
        mPage = getArguments().getInt(ARG_PAGE);
        abadonedPage = ((RMGM) getActivity().getApplication()).getItemsCurrentPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_items_page, container, false);
        // Fills mSwipeRefreshLayout and mRecyclerView; onViewCreated uses both, so binding has to
        // happen here first.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Tells the RecyclerView that changes to its items never alter its own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // A pull runs the request again; the spinner is stopped only at the end of
        // AsyncTaskResponse.
        mSwipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getDataFromURL();
                }
            }
        );

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes itemsList directly, which matches the tapped row because the
                // adapter shows the same list.
                String ItemCode = ((ProductsInfo) itemsList.get(position)).ItemCode;
                String ItemName = ((ProductsInfo) itemsList.get(position)).ItemName;
                String SuppCatNum = ((ProductsInfo) itemsList.get(position)).SuppCatNum;
                String OnHand = ((ProductsInfo) itemsList.get(position)).OnHand;
                String OnStock = ((ProductsInfo) itemsList.get(position)).OnStock;
                String WhsCode = ((ProductsInfo) itemsList.get(position)).WhsCode;
                String Price = ((ProductsInfo) itemsList.get(position)).Price;
                String Currency = ((ProductsInfo) itemsList.get(position)).Currency;
                String Rate = ((ProductsInfo) itemsList.get(position)).Rate;
                String InvntItem = ((ProductsInfo) itemsList.get(position)).InvntItem;
                // ItemActivity gets the product code as the extra "ItemCode".
                Intent intent = new Intent(getContext(), ItemActivity.class);
                intent.putExtra("ItemCode", ItemCode);
                // The activity is started for a result with request code 83, and any result
                // handling has to match that value.
                startActivityForResult(intent, 83);
            }
        }));

        // Loads on every view creation; no earlier list is reused for the new view.
        getDataFromURL();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing unless the fragment is attached, since every session value below is read
     * through getActivity(). The fragment registers itself on a new RequestTask as the delegate,
     * and the reply string is handled by AsyncTaskResponse.
     */
    public void getDataFromURL() {
        if (isAdded()) {
            String GUID = ((RMGM) getActivity().getApplication()).getAccessGUID();
            String CardCode = ((RMGM) getActivity().getApplication()).getAccessSelectedCardCode();

            String searchPhrase = ((RMGM) getActivity().getApplication()).getProductsSearchQuery();

            // Fixed at 0, so each request sends filter=0.
            Integer filter = 0;

            String country = ((RMGM) getActivity().getApplication()).getSelectedCountry();
            String user = ((RMGM) getActivity().getApplication()).getSelectedUser();

            RequestTask task = new RequestTask();
            task.delegateProductsPageFragment = this;
            // After the URL, the arguments are name/value pairs in order. mPage goes out as "page"
            // and the local filter value as "filter".
            task.execute("https://api.shop.example/ShopMobile_ProductsActivity.php", "GUID", GUID, "cardcode", CardCode, "SelectedCountry", country, "page", Integer.toString(mPage), "search", searchPhrase, "filter", Integer.toString(filter), "User", user);
        }
    }

    /**
     * Rebuilds itemsList from the reply. response is reused as the outgoing message: it ends as ""
     * on success, as an error text from resources, or as the raw reply when that reply is not XML.
     */
    public void AsyncTaskResponse(String response) {
        // A reply that comes after the fragment was detached has no screen to show it on.
        if (!isAdded()) {
            return;
        }

        // Wyczyszczenie listy pozycji
        itemsList.clear();

        // Reset before parsing, so a failed reply leaves it false.
        IsLoaded = false;

        // An empty string is taken as no reply at all.
        if (!response.equals("")) {
            // Pobranie podstawowych elementów
            Document doc =  XMLHelper.getDomElement(response); // response jest w zmiennej XML

            if (doc != null) {
                // RESPONSE
                NodeList nl = doc.getElementsByTagName("response");
                // Exactly one <response> element is required; a reply with zero or two is reported
                // as incorrect.
                if (nl.getLength() == 1) {
                    // ITEM
                    NodeList itemsElements = doc.getElementsByTagName("item"); // <item> </item>

                    if (itemsElements.getLength() > 0) {
                        for (int s = 0; s < itemsElements.getLength(); s++) {
                            Element element = (Element) itemsElements.item(s);

                            ProductsInfo item = new ProductsInfo();

                            // Each field reads the first descendant with that tag inside this
                            // <item>, so the order of tags within the item does not matter.
                            Element lineElement = (Element) element.getElementsByTagName("ItemCode").item(0);
                            item.ItemCode = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("ItemName").item(0);
                            item.ItemName = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("SuppCatNum").item(0);
                            item.SuppCatNum = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("OnHand").item(0);
                            item.OnHand = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("WhsCode").item(0);
                            item.WhsCode = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("Price").item(0);
                            item.Price = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("Currency").item(0);
                            item.Currency = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("Rate").item(0);
                            item.Rate = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("InvntItem").item(0);
                            item.InvntItem = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("OnStock").item(0);
                            item.OnStock = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("SWW").item(0);
                            item.SWW = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("CurLevel").item(0);
                            item.CurLevel = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("MaxLevel").item(0);
                            item.MaxLevel = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("Source").item(0);
                            item.Source = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("instruction").item(0);
                            item.instruction = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("spare_parts").item(0);
                            item.spare_parts = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("declaration_of_conformity").item(0);
                            item.declaration_of_conformity = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("technical_data_sheet").item(0);
                            item.technical_data_sheet = XMLHelper.getCharacterDataFromElement(lineElement);

                            itemsList.add(item);
                        }
                    }

                    // A valid reply with no <item> elements still counts as loaded and gives an
                    // empty list.
                    IsLoaded = true;
                    // Cleared so that no toast is shown for a successful reply.
                    response = "";
                } else {
                    // error - incorrect response
                    response = getString(R.string.error_incorrect_response);

                }
            }
            // A response that is not XML is shown as the error message itself
        } else {
            // Error - no response
            response = getString(R.string.error_no_response);
        }

        // Reached with a message only on failure, because a successful parse left response as the
        // empty literal.
        if (response != "" && isAdded()) {
            Toast.makeText(getActivity().getApplicationContext(), response, Toast.LENGTH_LONG).show();

            // The three connection-related messages also get an indefinite Snackbar whose action
            // calls getDataFromURL again; other errors get only the toast.
            if (response.equals(getString(R.string.error_no_internet_connection)) || response.equals(getString(R.string.error_bad_site_address)) || response.equals(getString(R.string.error_no_server_response))) {
                Snackbar snackbar = Snackbar.make(mSwipeRefreshLayout, getString(R.string.label_offline), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.label_reconnect), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getDataFromURL();
                        }
                    });
                View snackbarView = snackbar.getView();
                // snackbar_text and snackbar_action are the design library's own view ids inside
                // the Snackbar, restyled here with app colors.
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                int colorText = ContextCompat.getColor(getActivity().getBaseContext(), R.color.textColorPrimary);
                textView.setTextColor(colorText);

                TextView buttonTextView = (TextView) snackbarView.findViewById(R.id.snackbar_action);
                int color = ContextCompat.getColor(getActivity().getBaseContext(), R.color.snackbarButton);
                buttonTextView.setTextColor(color);
                snackbar.show();
            }
        }

        // Utworzenie obiektu adaptera
        ProductsAdapter adapter = new ProductsAdapter(getContext(), itemsList);
        // Przekazanie adaptera do widoku rozwijanej listy
        mRecyclerView.setAdapter(adapter);

        // Ends the pull-to-refresh spinner after both successful and failed replies.
        mSwipeRefreshLayout.setRefreshing(false);
    }

}
