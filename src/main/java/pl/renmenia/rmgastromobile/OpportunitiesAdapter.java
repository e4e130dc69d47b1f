/*
 * Binds a list of OpportunitiesInfo to card views in a RecyclerView, one card per entry.
 * onCreateViewHolder inflates the card layout and caches its five text views in ContactViewHolder.
 * onBindViewHolder composes, from one entry, the heading, status line, company, owner with amount,
 * and date range. The list is held by reference, so the owner calls the adapter's notify methods
 * after changing it.
 */
package pl.renmenia.rmgastromobile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class OpportunitiesAdapter extends RecyclerView.Adapter<OpportunitiesAdapter.ContactViewHolder> {
    private List<OpportunitiesInfo> opportunitiesList;
    Context mContext;

    public OpportunitiesAdapter(Context context, List<OpportunitiesInfo> opportunitiesList) {
        this.mContext = context;
        // The caller's list object is kept, not copied; item count and binding always read its
        // current contents.
        this.opportunitiesList = opportunitiesList;
    }

    //Number of card items
    @Override
    public int getItemCount() {
        return opportunitiesList.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {

        OpportunitiesInfo ci = opportunitiesList.get(i);

        // The same texts OpportunityActivity shows for one opportunity.
        String docNum = mContext.getString(R.string.label_sales_opportunity) + " " + ci.OpprId;
        // Example: OpprId 12 with Name Oven becomes the opportunity label followed by "12 - Oven";
        // an empty Name leaves just the label and the id.
        if (!ci.Name.equals("")) docNum = docNum + " - " + ci.Name;

        String status = "";
        // Only the codes O, W and L get a label. Any other code leaves the status empty, so a
        // subject alone then shows as " / subject".
        switch (ci.Status) {
            case "O": status = mContext.getString(R.string.label_opportunity_open); break;
            case "W": status = mContext.getString(R.string.label_opportunity_won); break;
            case "L": status = mContext.getString(R.string.label_opportunity_lost); break;
        }
        if (!ci.Subject.equals("")) status = status + " / " + ci.Subject;

        contactViewHolder.vDocNum.setText(docNum);
        contactViewHolder.vStatus.setText(status);
        contactViewHolder.vItem.setText(ci.CardName);
        // The currency text is the fixed string CZK for every entry.
        contactViewHolder.vSubject.setText(ci.UserCode + " / " + ci.MaxSumLoc + " " + "CZK");
        contactViewHolder.vDate.setText(ci.OpenDate + " - " + ci.PredDate);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.card_item_opportunity, viewGroup, false);
        return new ContactViewHolder(itemView);
    }

    /**
     * Looks up the card's views once per holder, so each bind only sets text on them.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        protected TextView vDocNum;
        protected TextView vStatus;
        protected TextView vItem;
        protected TextView vSubject;
        protected TextView vDate;

        public ContactViewHolder(View v) {
            super(v);
            vDocNum = (TextView) v.findViewById(R.id.label_Service_DocNum);
            vStatus = (TextView) v.findViewById(R.id.label_Service_Status);
            vItem = (TextView) v.findViewById(R.id.label_Service_Item);
            vSubject = (TextView) v.findViewById(R.id.label_Service_Subject);
            vDate = (TextView) v.findViewById(R.id.label_Service_Date);
        }
    }
}
