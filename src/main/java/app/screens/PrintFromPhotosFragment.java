/*
 * Shows the print-from-photos screen as a list and hands the list setup and lifecycle work to an
 * AlbumListPresenter. The presenter is built in an instance initializer before any callback runs,
 * and onViewCreated passes the inflated view to setupAlbumList. onResume, onPause and onDestroy
 * each call the presenter's method of the same name after the superclass call.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;

/**
 * Print From Photos fragment.
 */
public class PrintFromPhotosFragment extends BaseFragment {
    /**
     * Fragment name.
     */
    public static final String fragmentName = PrintFromPhotosFragment.class.getName();

    // Views
    public ListView photoList;

    //presenter
    private final AlbumListPresenter presenter;

    {
        // Runs during construction, so the final presenter is set before the fragment is attached
        // or created.
        presenter = new AlbumListPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.presenter.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.setupAlbumList(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.frag_print_from_photos, container, false);
    }

    @Override
    public void handleEvent(String tag, ActionEvent event) { // Nothing to do here
    }
}
