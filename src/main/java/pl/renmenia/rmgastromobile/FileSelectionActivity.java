/*
 * Builds a multiple-choice list of the plain files found directly in the app's external files
 * folder, and keeps the File objects in files in the same order as the names shown. When the
 * select button is pressed, the ticked list positions are mapped back to those File objects by
 * index. The matching files are returned to the caller with RESULT_OK, and the activity closes.
 */
package pl.renmenia.rmgastromobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the files in the app's external files folder; the ticked ones go back as extra "upload"
 * (ArrayList of File).
 */
public class FileSelectionActivity extends AppCompatActivity {

    private static final String FILES_TO_UPLOAD = "upload";

    /**
     * Index i here matches row i of the list adapter, because both lists are filled in the same
     * loop; that match is what lets the click handler turn checked positions back into files.
     */
    public ArrayList<File> files = new ArrayList<>();

    private ListView mfileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_selection);
        setTitle(getString(R.string.label_select_files));

        ArrayList<String> names = new ArrayList<>();
        File[] list = getExternalFilesDir(null).listFiles();
        // listFiles returns null when the folder cannot be listed; both lists then stay empty and
        // the screen shows no rows.
        if (list != null) {
            for (File file : list) {
                // Subfolders are skipped, so neither list gets an entry for them and the indexes
                // stay aligned.
                if (file.isFile()) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }

        mfileList = (ListView) findViewById(R.id.fileList);
        mfileList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));

        ((Button) findViewById(R.id.buttonSelect)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<File> selected = new ArrayList<>();
                SparseBooleanArray checked = mfileList.getCheckedItemPositions();
                for (int i = 0; i < files.size(); i++) {
                    // get(i) is false for rows never ticked. Example: with three files and rows 0
                    // and 2 ticked, selected holds files 0 and 2 in that order.
                    if (checked.get(i)) {
                        selected.add(files.get(i));
                    }
                }

                Intent resultIntent = new Intent();
                // ArrayList and File are both Serializable, so the list travels as a serializable
                // extra under the key upload.
                resultIntent.putExtra(FILES_TO_UPLOAD, selected);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }
}
