/*
 * Binds a list of ShippingsInfo objects to RecyclerView cards. onCreateViewHolder inflates
 * card_item_shipping, and ContactViewHolder looks up its four labels once per card.
 * onBindViewHolder then copies the fields of the item at the given position into those labels. The
 * constructor keeps the list reference it receives, so the item count and the bound rows are read
 * from that same list each time.
 */
package pl.renmenia.rmgastromobile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ShippingsAdapter extends RecyclerView.Adapter<ShippingsAdapter.ContactViewHolder> {

    Context mContext;
    private List<ShippingsInfo> shippmentList;

    public ShippingsAdapter(Context context, List<ShippingsInfo> shippmentList) {
        this.mContext = context;
        this.shippmentList = shippmentList;
    }

    @Override
    public int getItemCount() {
        return shippmentList.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
        ShippingsInfo ci = shippmentList.get(i);
        // The courier name and waybill are joined with one space in a single label; the courier
        // field itself is not displayed.
        contactViewHolder.vwaybill.setText(ci.couriername + " " + ci.waybill);
        contactViewHolder.vdate.setText(ci.date);
        contactViewHolder.vnum.setText(ci.num);
        contactViewHolder.vdocnum.setText(ci.docnum);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.card_item_shipping, viewGroup, false);

        return new ContactViewHolder(itemView);
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        protected TextView vwaybill;
        protected TextView vdate;
        protected TextView vnum;
        protected TextView vdocnum;

        public ContactViewHolder(View v) {
            super(v);
            vwaybill = (TextView) v.findViewById(R.id.label_Shipping_Waybill);
            vdate = (TextView) v.findViewById(R.id.label_Shipping_Date);
            vnum = (TextView) v.findViewById(R.id.label_Shipping_NumAtCard);
            vdocnum = (TextView) v.findViewById(R.id.label_Shipping_DocNum);
        }
    }
}
