package pl.renmenia.rmgastromobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ServicesFilterDialogFragment extends DialogFragment {
    /* The target fragment of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    private int filter = -1; //last Selected choice

    public interface ServicesFilterDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog, int which);
        public void onDialogNegativeClick(DialogFragment dialog, int which);
    }

    // Use this instance of the interface to deliver action events
    ServicesFilterDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the ServicesFilterDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mListener = (ServicesFilterDialogListener) getTargetFragment();

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        Integer vfilter = ((RMGM) getActivity().getApplication()).getServicesFilterQuery();
        if ( vfilter!= null) {
            filter = vfilter.intValue();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.label_date_range));
        builder.setSingleChoiceItems(R.array.shippings_filter_dates, filter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                filter = i; //remember last selected Filter
            }
        })
                .setPositiveButton(getString(R.string.label_filter), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogPositiveClick(ServicesFilterDialogFragment.this, filter);
                    }
                })
                .setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogNegativeClick(ServicesFilterDialogFragment.this, filter);
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
