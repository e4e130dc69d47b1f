/*
 * Shows one page of shipments in a pull-to-refresh list, fetching them from the backend as XML.
 * newInstance stores the page number as an argument, and the page decides the status code sent
 * with each request. onViewCreated wires the list, the refresh gesture and row clicks, then starts
 * the first fetch. RequestTask calls back into AsyncTaskResponse, which rebuilds itemsList and
 * installs a new adapter. Clicking a row copies that shipment's courier and waybill into the
 * application object before opening the shipment screen.
 */
package pl.renmenia.rmgastromobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ShippingsPageFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Only AsyncTaskResponse fills this list, and the click listener reads it by row position, so
     * it must stay in the same order as the adapter built from it.
     */
    public List itemsList = new ArrayList();
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecyclerView;
    /**
     * Page number from the arguments: 1 and 2 select their own status codes, and any other value
     * selects a third.
     */
    private int mPage;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * The page goes into the arguments Bundle because the framework keeps arguments when it
     * recreates the fragment.
     */
    public static ShippingsPageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        ShippingsPageFragment fragment = new ShippingsPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shippings_page, container, false);
        // Binding must happen here, because onViewCreated uses mRecyclerView and
        // mSwipeRefreshLayout, which are null until then.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromURL();
            }
        });
        // The clicked position indexes itemsList directly. The courier and waybill are handed on
        // through the application object, not as Intent extras.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                String selectedCourier = ((ShippingsInfo) itemsList.get(i)).courier;
                String selectedWaybill = ((ShippingsInfo) itemsList.get(i)).waybill;
                ((RMGM) getActivity().getApplication()).setSelectedCourier(selectedCourier);
                ((RMGM) getActivity().getApplication()).setSelectedWaybill(selectedWaybill);
                Intent i2 = new Intent(getActivity().getBaseContext(), ShippingActivity.class);
                // Started from the fragment, so any result is delivered to the fragment with
                // request code 3.
                startActivityForResult(i2, 3);
            }
        }));
        // First load. Later loads come only from the swipe-to-refresh gesture.
        getDataFromURL();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void getDataFromURL() {
        // Without an attached activity, getActivity would be null, so no request is made.
        if (isAdded()) {
            // Pass parameters and get data from server
            String accessGUID = ((RMGM) getActivity().getApplication()).getAccessGUID();
            String accessSelectedCardCode = ((RMGM) getActivity().getApplication()).getAccessSelectedCardCode();
            String accessShippingSearchQuery = ((RMGM) getActivity().getApplication()).getShippingSearchQuery();
            Integer accessShippingSearchFilter = ((RMGM) getActivity().getApplication()).getShippingFilterQuery();
            String selectedCountry = ((RMGM) getActivity().getApplication()).getSelectedCountry();
            RequestTask requestTask = new RequestTask();
            requestTask.delegateShippingsPageFragment = ShippingsPageFragment.this;
            // The arguments are the URL followed by name/value pairs. Status maps page 1 to "t",
            // page 2 to "s" and any other page to "a", so newInstance(3) sends status=a.
            requestTask.execute(
                    "https://api.backend.example/Mobile_ShippingsActivity.php",
                    "GUID", accessGUID,
                    "cardcode", accessSelectedCardCode,
                    "SelectedCountry", selectedCountry,
                    "status", ((mPage == 1) ? "t" : ((mPage == 2) ? "s" : "a")),
                    "search", accessShippingSearchQuery,
                    "filter", Integer.toString(accessShippingSearchFilter));
        }
    }

    public void AsyncTaskResponse(String result) {
        // A reply that comes after the fragment was detached has no screen to show it on.
        if (!isAdded()) {
            return;
        }

        // Parse data. Proceed only if no error
        String errorMessage = "";
        // The list is cleared before parsing, so an empty or rejected reply leaves no rows instead
        // of stale ones.
        itemsList.clear();
        if (!"".equals(result)) {
            Document doc = XMLHelper.getDomElement(result); // getting DOM element
            // When parsing returns null, no message is set and the list simply stays empty.
            if (doc != null) {
                NodeList nlResponse = doc.getElementsByTagName("response");
                // Exactly one response element is required. Zero or several give the
                // incorrect-response message and an empty list.
                if(nlResponse.getLength()==1) {
                    NodeList nlShipments = doc.getElementsByTagName("shippment");
                    // Each shippment element becomes one ShippingsInfo. A response with none
                    // leaves the list empty and shows no error.
                    if (nlShipments.getLength() > 0) {
                        for (int i = 0; i < nlShipments.getLength(); i++) {
                            // Each field below is read from the first child element with that tag
                            // inside this shipment.
                            Element eShipment = (Element) nlShipments.item(i);
                            // Create new shipppment instance and fill it with data
                            ShippingsInfo currentShipment = new ShippingsInfo();
                            // Fetch values
                            currentShipment.waybill = XMLHelper.getCharacterDataFromElement((Element) eShipment.getElementsByTagName("waybill").item(0));
                            currentShipment.date = XMLHelper.getCharacterDataFromElement((Element) eShipment.getElementsByTagName("date").item(0));
                            currentShipment.courier = XMLHelper.getCharacterDataFromElement((Element) eShipment.getElementsByTagName("courier").item(0));
                            currentShipment.num = XMLHelper.getCharacterDataFromElement((Element) eShipment.getElementsByTagName("num").item(0));
                            currentShipment.couriername = XMLHelper.getCharacterDataFromElement((Element) eShipment.getElementsByTagName("couriername").item(0));
                            currentShipment.docnum = XMLHelper.getCharacterDataFromElement((Element) eShipment.getElementsByTagName("docnum").item(0));
                            // Add to list
                            itemsList.add(currentShipment);
                        }
                    }
                } else {
                    errorMessage = getString(R.string.error_incorrect_response);
                }
            }
        } else {
            // An empty string from RequestTask counts as no response at all.
            errorMessage = getString(R.string.error_no_response);
        }

        // Inform user if any error occured
        if (errorMessage != "") {
            if (isAdded()) {
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
                toast.show();
            }
        }

        // A new adapter is built on every reply. The spinner stops whether or not parsing
        // succeeded.
        ShippingsAdapter adapter = new ShippingsAdapter(getContext(), itemsList);
        mRecyclerView.setAdapter(adapter);
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
