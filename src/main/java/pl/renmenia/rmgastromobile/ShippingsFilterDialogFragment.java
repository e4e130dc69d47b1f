package pl.renmenia.rmgastromobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Single-choice dialog for the date range filter. The choice goes to the target fragment, which
 * decides whether to store it.
 */
public class ShippingsFilterDialogFragment extends DialogFragment {
    ShippingsFilterDialogListener mListener;
    /**
     * -1 leaves every option unchecked until a saved filter or a tap sets a value.
     */
    private int filter = -1;

    // Override the Fragment.onAttach() method to instantiate the ShippingsFilterDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is the target fragment, not the activity. The caller must call
        // setTargetFragment before show, or mListener stays null. A target that does not implement
        // the interface makes this cast throw.
        mListener = (ShippingsFilterDialogListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //get saved filter set for search
        Integer savedFilter = ((RMGM) getActivity().getApplication()).getShippingFilterQuery();
        // A null saved filter keeps -1, so no option starts checked.
        if (savedFilter != null)
            filter = (int) savedFilter;

        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.label_date_range))
                .setSingleChoiceItems(R.array.shippings_filter_dates, filter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Kept only in this dialog. Nothing is reported until one of the buttons
                        // is pressed.
                        filter = which;

                    }
                })
                .setPositiveButton(getString(R.string.label_filter), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the target fragment
                        mListener.onDialogPositiveClick(ShippingsFilterDialogFragment.this, filter);
                    }
                })
                .setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the negative button event back to the target fragment
                        mListener.onDialogNegativeClick(ShippingsFilterDialogFragment.this, filter);
                    }
                });

        return builder.create();
    }

    /**
     * The target fragment of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    public interface ShippingsFilterDialogListener {
        void onDialogPositiveClick(DialogFragment dialog, int filter);

        void onDialogNegativeClick(DialogFragment dialog, int filter);
    }
}
