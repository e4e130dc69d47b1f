/*
 * Shows a single-choice list dialog for picking the opportunities filter and reports the pick to
 * the fragment that opened it. onAttach takes the listener from the target fragment, and
 * onCreateDialog preselects the filter saved in the application object. Tapping a row only updates
 * the filter field; the two buttons are what pass that field back through the listener.
 */
package pl.renmenia.rmgastromobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class OpportunitiesFilterDialogFragment extends DialogFragment {

    public interface OpportunitiesFilterDialogListener {
        void onDialogPositiveClick(DialogFragment dialog, int selectedFilter);
        void onDialogNegativeClick(DialogFragment dialog, int selectedFilter);
    }

    /**
     * Index of the checked row. The value -1 makes setSingleChoiceItems show no row checked when
     * nothing has been saved yet.
     */
    private int filter = -1;
    OpportunitiesFilterDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The caller must call setTargetFragment with a fragment that implements the listener
        // before show, as OpportunitiesFragment does. Any other target makes this cast throw
        // ClassCastException.
        mListener = (OpportunitiesFilterDialogListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Integer savedFilter = ((RMGM) this.getActivity().getApplication()).getOpportunitiesFilterQuery();

        if(savedFilter != null)
            filter = savedFilter;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.label_filter))
            .setSingleChoiceItems(R.array.shippings_filter_user, filter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The 'id' argument contains the index position of the selected item
                        filter = id;
                    }
                })
            .setPositiveButton(getString(R.string.label_filter), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mListener.onDialogPositiveClick(OpportunitiesFilterDialogFragment.this, filter);
                }
            })
            .setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel still passes the last tapped row, so a listener must not read this
                    // value as confirmed.
                    mListener.onDialogNegativeClick(OpportunitiesFilterDialogFragment.this, filter);
                }
        });

        return builder.create();
    }
}
