/*
 * Inflates a fixed layout with no data or listeners; attachToRoot is false because the fragment
 * manager adds the view to the container itself.
 */
package pl.renmenia.rmgastromobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The start screen: the app's name and a picture.
 */
public class NewsFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }
}
