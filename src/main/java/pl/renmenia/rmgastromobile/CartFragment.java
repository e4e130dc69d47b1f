/*
 * Shows the promotion list from one request, with a placeholder card when that list is empty. The
 * fragment is retained, so itemsList survives re-creation of the activity, and onViewCreated
 * reuses the list when it holds rows. Otherwise, and on a swipe, getDataFromURL sends a request
 * with this fragment as delegate. AsyncTaskResponse rebuilds itemsList from the XML reply, stores
 * the row count as the application's promotions count and sets a new CartAdapter.
 * setLabelVisibility reads that count to show the card only when it is zero, and tapping a row
 * opens the article screen for that row's item code.
 */
package pl.renmenia.rmgastromobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CartFragment extends Fragment
{
    SwipeRefreshLayout mSwipeRefreshLayout;

    RecyclerView mRecyclerView;

    CardView mCardView;

    ImageView mImageView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it itemsList, across activity re-creation, which lets
        // onViewCreated skip the request.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        // Binding must come before setLabelVisibility, which uses mCardView; the count it reads is
        // whatever the application object holds from the last reply.
        ButterKnife.bind(this, view);

        //LabelVisibility
        setLabelVisibility();

        return view;
    }

    private LinearLayoutManager mLinearLayoutManager;

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The header image is loaded again for each new view and is bound to this fragment's
        // lifecycle.
        Glide.with(this)
                .load("https://api.vendor.example/RMGastroMobile/wycinek_Linia_600.jpg")
                .into(mImageView);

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

        // Positions index itemsList, which is the list the current adapter shows.
        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity().getBaseContext(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override public void onItemClick(View view, int position) {
                                // The item code is stored in the application object and also
                                // passed as the "ItemCode" extra; the stored art_id and artv_id
                                // are reset to empty before ArticleActivity starts.
                                String ItemCode = ((CartInfo) itemsList.get(position)).itemcode;
                                ((RMGM)getActivity().getApplication()).setSelectedItemCode(ItemCode);

                                ((RMGM)getActivity().getApplication()).setSelectedart_id("");
                                ((RMGM)getActivity().getApplication()).setSelectedartv_id("");

                                Intent intent = new Intent(getActivity(), ArticleActivity.class);
                                intent.putExtra("ItemCode", ItemCode);
                                startActivity(intent);
                            }
                        })
        );

        // A retained, non-empty list is shown again without a request; an empty one, as on a first
        // start, triggers a load.
        if(itemsList.size() > 0)
        {
            CartAdapter cAdapter = new CartAdapter(itemsList, this);
            mRecyclerView.setAdapter(cAdapter);

            //SwipeRefresh
            mSwipeRefreshLayout.setRefreshing(false);
        }
        else
        {
            getDataFromURL();
        }
    }

    private void getDataFromURL()
    {
        // A refresh that fires after detach would find no activity, so this does nothing then.
        if(!isAdded())
            return;

        final RequestTask httpRequestTask = new RequestTask();

        httpRequestTask.delegateCartFragment = this;
        // Only the address is sent, with no name/value pairs after it.
        httpRequestTask.execute("https://api.vendor.example/RMGastroMobile_StartActivity.php");
    }

    public void AsyncTaskResponse(String xmlResponse)
    {
        // A reply that comes after the fragment was detached has no screen to show it on.
        if (!isAdded())
            return;

        String messageErr = "";
        // Resetting the count first means a failed or empty reply leaves it at zero, which makes
        // setLabelVisibility show the card.
        itemsList.clear();
        ((RMGM)getActivity().getApplication()).setPromotionsCount(0);

        if (!xmlResponse.equals("") )
        {
            Document doc = XMLHelper.getDomElement(xmlResponse);
            if(doc != null)
            {
                NodeList nl = doc.getElementsByTagName("response");
                if(nl.getLength() == 1)
                {
                    nl = doc.getElementsByTagName("item");
                    if(nl.getLength() > 0)
                    {
                        // i is declared outside the loop so its final value is the number of items
                        // read; with three items the loop ends at i = 3, which becomes the
                        // promotions count.
                        int i = 0;
                        for (i = 0; i < nl.getLength(); i++)
                        {
                            Element e =  (Element) nl.item(i);
                            CartInfo cl = new CartInfo();

                            Element e2;

                            // The child tags are read in this fixed order; getElementsByTagName
                            // searches all descendants, and the first match is used for each tag.
                            e2 =  (Element) e.getElementsByTagName("pro_name").item(0);
                            cl.pro_name = XMLHelper.getCharacterDataFromElement(e2);

                            e2 =  (Element) e.getElementsByTagName("date").item(0);
                            cl.date = XMLHelper.getCharacterDataFromElement(e2);

                            e2 =  (Element) e.getElementsByTagName("artv_name").item(0);
                            cl.artv_name = XMLHelper.getCharacterDataFromElement(e2);

                            e2 =  (Element) e.getElementsByTagName("description").item(0);
                            cl.description = XMLHelper.getCharacterDataFromElement(e2);

                            e2 =  (Element) e.getElementsByTagName("code").item(0);
                            cl.code = XMLHelper.getCharacterDataFromElement(e2);

                            e2 =  (Element) e.getElementsByTagName("itemcode").item(0);
                            cl.itemcode = XMLHelper.getCharacterDataFromElement(e2);

                            e2 =  (Element) e.getElementsByTagName("art_id").item(0);
                            cl.art_id = XMLHelper.getCharacterDataFromElement(e2);

                            e2 =  (Element) e.getElementsByTagName("artv_id").item(0);
                            cl.artv_id = XMLHelper.getCharacterDataFromElement(e2);

                            e2 =  (Element) e.getElementsByTagName("pricenet").item(0);
                            cl.pricenet = XMLHelper.getCharacterDataFromElement(e2);

                            itemsList.add(cl);
                        }

                        ((RMGM)getActivity().getApplication()).setPromotionsCount(i);
                    }
                }
                else
                {
                    // Only a reply without exactly one response element, or an empty reply, sets a
                    // message; a reply that parses to no document leaves the message empty and
                    // shows no toast.
                    messageErr = getString(R.string.error_incorrect_response);
                }
            }
        }
        else
        {
            messageErr = getString(R.string.error_no_response);
        }

        // The adapter is replaced on error too, so the list shows itemsList as it now is; an error
        // shows as a long toast.
        CartAdapter cAdapter = new CartAdapter(itemsList, this);
        mRecyclerView.setAdapter(cAdapter);
        if (!messageErr.equals(""))
        {
            Toast.makeText(getActivity().getApplicationContext(), messageErr, Toast.LENGTH_LONG).show();
        }

        //PromotionsLabel
        setLabelVisibility();

        //SwipeRefresh
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Holds CartInfo objects and is cleared and refilled in place; the retained instance keeps it
     * across re-creation.
     */
    public List itemsList = new ArrayList<>();

    /**
     * The card is hidden when at least one promotion was counted, and shown when the count is zero
     * or below.
     */
    private void setLabelVisibility()
    {
        if(((RMGM)getActivity().getApplication()).getPromotionsCount() > 0)
            mCardView.setVisibility(View.GONE);
        else
            mCardView.setVisibility(View.VISIBLE);
    }
}
