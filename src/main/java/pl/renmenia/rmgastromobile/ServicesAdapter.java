package pl.renmenia.rmgastromobile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ContactViewHolder> {
    private List<ServicesInfo> serviceList;
    Context mContext;

    public ServicesAdapter(Context context, List<ServicesInfo> serviceList) {
        this.mContext = context;
        this.serviceList = serviceList;
    }

    //Number of card items
    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {

        ServicesInfo ci = serviceList.get(i);
        contactViewHolder.vDocNum.setText(mContext.getString(R.string.label_service_call) + " " + ci.callId);
        contactViewHolder.vStatus.setText(ci.Status);
        contactViewHolder.vItem.setText(ci.itemName);
        contactViewHolder.vSubject.setText(ci.subject);
        contactViewHolder.vDate.setText(ci.CreateDateTime + " - " + ci.PlannedDateTime);

    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.card_item_service, viewGroup, false);
        return new ContactViewHolder(itemView);
    }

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
