/*
 * Shows a list of BusinessPartnerInfo records as cards in a RecyclerView. onCreateViewHolder
 * inflates one card layout, and the holder looks up its five labels once. onBindViewHolder then
 * fills those labels from the record at the given position. The list is kept by reference and not
 * copied, so its size and contents are read at bind time.
 */
package pl.renmenia.rmgastromobile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class BusinessPartnerAdapter extends RecyclerView.Adapter<BusinessPartnerAdapter.ContactViewHolder> {
    List<BusinessPartnerInfo> PartnerList;
    Context mContext;

    public BusinessPartnerAdapter(Context context, List<BusinessPartnerInfo> contactList) {
        mContext = context;
        PartnerList = contactList;
    }

    @Override
    public int getItemCount() {
        return PartnerList.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
        BusinessPartnerInfo vc = PartnerList.get(i);
        contactViewHolder.vCardCode.setText(vc.CardCode);
        contactViewHolder.vCardName.setText(vc.CardName);
        contactViewHolder.vNIP.setText(vc.NIP);
        contactViewHolder.vAddress.setText(vc.Address);
        // The card title joins the business partner label and the code with a space, so a label
        // "X" and the code "C001" give "X C001".
        contactViewHolder.vBPTitle.setText(mContext.getString(R.string.label_business_partner) + " " + vc.CardCode);

    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.card_item_businesspartner, viewGroup, false);

        return new ContactViewHolder(itemView);
    }

    /**
     * Holds the five TextViews found once per inflated card, so that binding does not repeat
     * findViewById calls.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        protected TextView vCardCode;
        protected TextView vCardName;
        protected TextView vAddress;
        protected TextView vNIP;
        protected TextView vBPTitle;

        public ContactViewHolder(View v) {
            super(v);
            vCardCode =  (TextView) v.findViewById(R.id.label_BusinessPartner_CardCode);
            vCardName = (TextView)  v.findViewById(R.id.label_BusinessPartner_Name);
            vAddress = (TextView)  v.findViewById(R.id.label_BusinessPartner_Address);
            vNIP = (TextView)  v.findViewById(R.id.label_BusinessPartner_NIP);
            vBPTitle =  (TextView) v.findViewById(R.id.label_BusinessPartner_Code);
        }
    }
}
