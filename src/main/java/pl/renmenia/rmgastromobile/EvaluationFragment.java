/*
 * Shows a technician evaluation table for one chosen year and month, with a dialog for changing
 * that filter. The filter year, month and rule live in the RMGM application object. onCreate fills
 * in defaults, the dialog's widgets write to them as the user edits, and getDataFromURL reads them
 * every time it sends a request. The request runs in a RequestTask that hands the reply XML to
 * AsyncTaskResponse, which writes rows and columns into TextViews found by id name. onCreateView
 * starts the first request, and the dialog's positive button starts each later one.
 */
package pl.renmenia.rmgastromobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EvaluationFragment extends Fragment {

	// Object variables:
	private AlertDialog dialog = null;								// dialog for the searching criteria
	/**
	 * True from the moment the filter dialog is built until it is confirmed, cancelled or closed
	 * with its negative button.
	 */
	private boolean openedFilterDialog = false;
	/**
	 * Three entries in order, under key "year": for current year Y they are Y-2, Y-1 and Y, and
	 * spinner positions map straight onto this order.
	 */
	public ArrayList<HashMap<String, String>> years = null; 		// list of years for the filter
	/**
	 * Twelve entries "1" to "12" under key "month", so spinner position p holds month p+1.
	 */
	public ArrayList<HashMap<String, String>> months = null; 	// list of the months for the filter

    /**
     * newInstance constructor for creating fragment with an empty argument bundle
     */
    public static EvaluationFragment newInstance(String param1, String param2) {
        EvaluationFragment fragment = new EvaluationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public EvaluationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // prepare lists of years and months
        years = new ArrayList<HashMap<String, String>>();
        // Years are stored as strings so they compare directly with the string filter values kept
        // in the application object.
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("year", Integer.toString(Calendar.getInstance().get(Calendar.YEAR)-2));
        years.add(row);
        row = new HashMap<String, String>();
        row.put("year", Integer.toString(Calendar.getInstance().get(Calendar.YEAR)-1));
        years.add(row);
        row = new HashMap<String, String>();
        row.put("year", Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));
        years.add(row);
        months = new ArrayList<HashMap<String, String>>();
        for (int i=1; i<=12; i++) {
            row = new HashMap<String, String>();
            row.put("month", Integer.toString(i));
            months.add(row);
        }
        // The filter values outlive this fragment in the application object, so an earlier choice
        // is kept and only a missing or empty value is replaced by today's year.
        String selectedFilterYear = ((RMGM)getActivity().getApplication()).getFilterYear();
        if (selectedFilterYear == null || selectedFilterYear.equals("")) {
            ((RMGM)getActivity().getApplication()).setFilterYear(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));
        } else {
        	((RMGM)getActivity().getApplication()).setFilterYear(selectedFilterYear);
        }
        // Calendar.MONTH counts from 0, so the +1 below makes the default match the "1" to "12"
        // strings in months.
        String selectedFilterMonth = ((RMGM)getActivity().getApplication()).getFilterMonth();
        if (selectedFilterMonth == null || selectedFilterMonth.equals("")) {
            ((RMGM)getActivity().getApplication()).setFilterMonth(Integer.toString(Calendar.getInstance().get(Calendar.MONTH)+1));
        } else {
        	((RMGM)getActivity().getApplication()).setFilterMonth(selectedFilterMonth);
        }
        // With no technician rule chosen yet, the rule defaults to the selected center from the
        // application state.
        String selectedFilterRule = ((RMGM)getActivity().getApplication()).getFilterRule();
        if (selectedFilterRule == null || selectedFilterRule.equals("")) {
            String selectedFilterCenter = ((RMGM)getActivity().getApplication()).getSelectedCenter();
            ((RMGM)getActivity().getApplication()).setFilterRule(selectedFilterCenter);
        }
    }

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// enable the options menu for the fragment
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_evaluation, container, false);
        // The request is asynchronous, and its reply handler uses getView(), which returns this
        // view once onCreateView has returned.
        ButterKnife.bind(this, view);
        getDataFromURL();
        return view;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter menu item is handled here; all other items go to the default handling.
        if (item.getItemId() == R.id.services_filter) {
            createFilterDialog();
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_evaluation, menu);
	}
      
	// Initialize records on account of selected card code and selected user code
    private void getDataFromURL() {
        // get info for the request
        String GUID = ((RMGM)getActivity().getApplication()).getAccessGUID();
        // The task gets the endpoint followed by alternating parameter names and values. Year,
        // month and technician are read from the application object at call time, so a request
        // sent from the dialog uses whatever its listeners last stored.
        String selectedCardCode = ((RMGM)getActivity().getApplication()).getAccessSelectedCardCode();
        String selectedCountry = ((RMGM)getActivity().getApplication()).getSelectedCountry();
        String selectedUser = ((RMGM)getActivity().getApplication()).getSelectedUser();
        // prepare HTTP parameters
        RequestTask task = new RequestTask();
        // set delegate object to this
        task.delegateEvaluationFragment = this; 
        // execute HTTP request
        task.execute(new String[] { 
        		"https://api.backend.example/RMGastroMobile_EvaluationActivity.php" , 
        		"GUID", GUID,
        		"cardcode", selectedCardCode,
        		"SelectedCountry", selectedCountry,
        		"User", selectedUser,
        		"Year", ((RMGM)getActivity().getApplication()).getFilterYear(),
        		"Month", ((RMGM)getActivity().getApplication()).getFilterMonth(),
        		"Technician", ((RMGM)getActivity().getApplication()).getFilterRule()
        		}
        );
    }    

    // process response when async task ended
    public void AsyncTaskResponse(String resultXML) {
        // A reply that comes after the fragment was detached has no screen to show it on.
        if (!isAdded()) {
            // The toast and the view lookups below need a fragment that is attached to an
            // activity.
            return;
        }

        String error="";
        // An empty reply counts as no response. A reply that parses must contain exactly one
        // response element, or the incorrect-response message is shown.
        if (!resultXML.equals("")) {
        	// confirm valid response
        	Document doc = XMLHelper.getDomElement(resultXML);
            if (doc != null) {
                NodeList nl = doc.getElementsByTagName("response");
            	if (nl.getLength()==1) {
                    // process response from server
            		nl = doc.getElementsByTagName("row");
        	        // XML row i fills layout row i: each c_1 to c_9 child present goes to the
        	        // TextView whose id name is r<i>_c<c>. For example, the third row's c_4 goes
        	        // to r2_c4.
        	        if (nl.getLength() > 0) {
        	            for (int i=0; i < nl.getLength(); i++) {
        	            	Element e = (Element)nl.item(i);
        		            // iterate each column of the evaluation of the technician 
        		            for (int c=1; c<=9; c++) {
        		            	Element cc;
        		            	cc = (Element)e.getElementsByTagName("c_"+String.valueOf(c)).item(0);
        			        	// A missing column leaves its TextView with whatever text an
        			        	// earlier reply put there.
        			        	if (cc != null) {
        			                // get the text view:
        			                String componentName = "r"+String.valueOf(i)+"_c"+String.valueOf(c);
        			                TextView tv;
        			                int resID;
        			                try {
        				                // getIdentifier returns 0 for an unknown name and
        				                // findViewById then gives null, so rows or columns beyond
        				                // those the layout defines are skipped.
        				                resID = getResources().getIdentifier(componentName, "id", getActivity().getPackageName());
        			                  	tv = (TextView) getView().findViewById(resID);
        				                if (tv != null) {
        				                    tv.setText(XMLHelper.getCharacterDataFromElement(cc));
        				                }
        			                } catch (Exception ex) {
        			                }
        			            }
        		        	}						
        	            }						
        	        }	
        	        error = "";	        		
	        	} else {
	        		error = getString(R.string.error_incorrect_response);	        
	        	}
        	} 
        } else {
            // no response from the server
            error = getString(R.string.error_no_response);
        }
        // inform error
        if (error != "") {
            if (isAdded()) {
                Toast.makeText(getActivity().getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }        	
        }
    }

    /**
     * Builds the dialog anew on each call from dialog_evaluationfilter and preselects the stored
     * filter values.
     */
    private void createFilterDialog() {
		openedFilterDialog = true; // set flag for filter dialog
		
		// inflate layout
        RelativeLayout dialog_evaluationfilter_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_evaluationfilter, null);

        // bind controls from the view:
        Spinner s_year = (Spinner) dialog_evaluationfilter_layout.findViewById(R.id.s_year);
        Spinner s_month = (Spinner) dialog_evaluationfilter_layout.findViewById(R.id.s_month);
        EditText et_distribution_rule = (EditText) dialog_evaluationfilter_layout.findViewById(R.id.et_distribution_rule);

        // prepare data
        String[] years_Values = new String[years.size()];
        AdapterYears years_DataAdapter = new AdapterYears(getActivity().getApplicationContext(), R.layout.item_spin_small, years_Values);
        s_year.setAdapter(years_DataAdapter);
        // set data
        String[] months_Values = new String[months.size()];
        AdapterMonths months_DataAdapter = new AdapterMonths(getActivity().getApplicationContext(), R.layout.item_spin_small, months_Values);
        s_month.setAdapter(months_DataAdapter);

        // set the selected Year index on the drop down
        Integer iYear = 0;
        String selectedFilterYear = ((RMGM)getActivity().getApplication()).getFilterYear();
        if (selectedFilterYear == null || selectedFilterYear.equals("")) {
            // Index 2 is the current year, the last entry of years. A stored year that is not in
            // the list leaves index 0, the oldest year.
            iYear = 2;
        } else {
	        Integer i = 0;
	        for (i=0; i < years.size(); i++ ) {
	            String row = years.get(i).get("year");
	            if (row.equals(selectedFilterYear)) {
	            	iYear = i;
	            }
	        }        	
        }
        s_year.setSelection(iYear);

        // set the selected Month index on the drop down
        Integer iMonth = 0;
        String selectedFilterMonth = ((RMGM)getActivity().getApplication()).getFilterMonth();
        if (selectedFilterMonth == null || selectedFilterMonth.equals("")) {
            iMonth = Calendar.getInstance().get(Calendar.MONTH)-1;
        } else {
	        Integer i = 0;
	        // A stored month that matches none of "1" to "12" leaves index 0, which is month 1.
	        for (i=0; i < months.size(); i++ ) {
	            String row = months.get(i).get("month");
	            if (row.equals(selectedFilterMonth)) {
	            	iMonth = i;
	            }
	        }
        }
        s_month.setSelection(iMonth);

        // set text box with the distribution rule
        String distributionRule = ((RMGM)getActivity().getApplication()).getFilterRule();
        if (distributionRule == null || distributionRule.equals("")) {
        	distributionRule = ((RMGM)getActivity().getApplication()).getSelectedCenter();
        }
        ((RMGM)getActivity().getApplication()).setFilterRule(distributionRule);
        et_distribution_rule.setText(distributionRule);
        
        // set event for year selector
        s_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	        // position indexes years directly, in the same order the adapter shows them.
    	        String year = years.get(position).get("year");
    	        ((RMGM)EvaluationFragment.this.getActivity().getApplication()).setFilterYear( year );
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
        });

        // set event for Month selector
        s_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	        String Month = months.get(position).get("month");
    	        ((RMGM)EvaluationFragment.this.getActivity().getApplication()).setFilterMonth( Month );
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
        });

		// set event for editing distribution rule (Technician)
        et_distribution_rule.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Every keystroke stores the full current text as the technician rule.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		        ((RMGM)EvaluationFragment.this.getActivity().getApplication()).setFilterRule( s.toString() );
			}
        });	        

        // Build the alert
        dialog = new AlertDialog.Builder(getActivity())
        		.setTitle( getResources().getString(R.string.menu_filter) )
        		.setView(dialog_evaluationfilter_layout)
        		.setPositiveButton( getResources().getString(R.string.label_filter), new DialogInterface.OnClickListener() {
        			// Left empty: the handler that actually runs is attached to the button after
        			// show() below.
        			public void onClick(DialogInterface dialog, int whichButton) {
        			}
        		})
        		.setNegativeButton(getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				// Cancel only clears the flag; no request is sent.
        				openedFilterDialog = false;
        			}
        		})
        		.setOnCancelListener(new DialogInterface.OnCancelListener() {
        			public void onCancel(DialogInterface dialog) {
        				openedFilterDialog = false;
        			}
        		})        		
        		.create();
        dialog.show();        

        // overriding the handler immediately after show() is a workaround required to prevent the dialog from dismiss() 
		Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Sends a new request with the filters already stored, then closes the dialog, because the
		// replaced handler no longer dismisses it.
		theButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataFromURL();
				openedFilterDialog = false;				
				dialog.dismiss();
			}
		});

    }    
    
    // Class to represent Months Adapter
    public class AdapterMonths extends ArrayAdapter<String> {

    	private Context AdapterContext = null;
	    private String mItemCode;

		/**
		 * As an inner class, the adapter reads the fragment's months list and layout inflater.
		 */
		public AdapterMonths(Context context, int textViewResourceId, String[] objects) {
	        super(context, textViewResourceId, objects);
	        AdapterContext = context;
	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The open drop-down list and the closed spinner use the same row layout, so both show
			// the month number.
			return getCustomView(position, convertView, parent);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
	    }

	    public View getCustomView(int position, View convertView, ViewGroup parent) {

	    	// A new row is inflated on every call, and convertView is not reused.
	    	LayoutInflater inflater = getLayoutInflater();
	    	
	        // The label comes from months at position, not from the adapter's own array, which
	        // holds only nulls.
	        HashMap<String, String> rowData = months.get(position);
	        View row = inflater.inflate(R.layout.item_spin_small, parent, false);	        

	        TextView label = (TextView) row.findViewById(R.id.lab_Name);
	        label.setText(rowData.get("month"));
	        
	        return row;
	    }
    }

    // Class to represent Years Adapter
    public class AdapterYears extends ArrayAdapter<String> {

    	private Context AdapterContext = null;
	    private String mItemCode;

		/**
		 * As an inner class, the adapter reads the fragment's years list and layout inflater.
		 */
		public AdapterYears(Context context, int textViewResourceId, String[] objects) {
	        super(context, textViewResourceId, objects);
	        AdapterContext = context;
	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The open drop-down list and the closed spinner share one row layout.
			return getCustomView(position, convertView, parent);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
	    }

	    public View getCustomView(int position, View convertView, ViewGroup parent) {

	    	LayoutInflater inflater = getLayoutInflater();
	    	
	        // The label comes from years at position; position 2 shows the current year.
	        HashMap<String, String> rowData = years.get(position);
	        View row = inflater.inflate(R.layout.item_spin_small, parent, false);	        

	        TextView label = (TextView) row.findViewById(R.id.lab_Name);
	        label.setText(rowData.get("year"));
	        
	        return row;
	    }
    }

}
