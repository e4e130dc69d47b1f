/*
 * Shows a catalog screen with a header image and connects the host activity's catalog button to a
 * search. The fragment binds mImageView when its view is inflated. Then, in onViewCreated, it sets
 * the button's click handler and starts an image load tied to this fragment's lifecycle.
 */
package pl.renmenia.rmgastromobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

public class CatalogFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_catalog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    ImageView mImageView;

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The button lives in the activity's layout, and the click casts the activity to
        // MainActivity, so this fragment must be hosted there.
        getActivity().findViewById(R.id.buttonCatalog).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainActivity parentActivity = (MainActivity) getActivity();
                parentActivity.search();
            }
        });

        Glide.with(this)
                .load("https://api.vendor.example/RMGastroMobile/kit_wok.jpg")
                .into(mImageView);
    }
}
