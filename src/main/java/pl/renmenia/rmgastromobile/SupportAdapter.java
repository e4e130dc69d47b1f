/*
 * Recycler adapter that shows each SupportInfo's dir text in one card row. It inflates
 * card_item_support for each new holder and binds rows by position. The list is kept by reference,
 * so later changes to it appear only after the adapter is notified.
 */
package pl.renmenia.rmgastromobile;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class SupportAdapter extends RecyclerView.Adapter<SupportAdapter.ContactViewHolder> {


    /**
     * The item count and binding read this list directly, so row positions follow its order.
     */
    private List<SupportInfo> supportList;


    private Fragment mFragment;

    public SupportAdapter(List<SupportInfo> supportList, Fragment f) {
        this.supportList = supportList;
        this.mFragment = f;
    }

    @Override
    public int getItemCount() {
        return supportList.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
        SupportInfo ci = supportList.get(i);
        contactViewHolder.vdir.setText(ci.dir);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_item_support, viewGroup, false);

        return new ContactViewHolder(itemView);
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        protected TextView vdir;

        public ContactViewHolder(View v) {
            super(v);
            // The holder keeps the lab_name TextView, so binding a row needs no view lookup.
            vdir = (TextView) v.findViewById(R.id.lab_name);
        }
    }


}
