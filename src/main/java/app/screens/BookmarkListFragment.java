/*
 * Hosts the bookmark list: it inflates the list layout and, once the view exists, hands it to
 * BookmarkListController. The protected fields hold the views, adapter and current selection that
 * the controller reads and writes.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import app.print.adapters.BookmarkAdapter;
import app.bookmark.Bookmark;
import events.ActionEvent;

public class BookmarkListFragment extends BaseFragment {
    public static final String CLASS_NAME = BookmarkListFragment.class.getName();
    protected ListView bookmarkList = null;
    protected EditText urlEdit;
    protected EditText titleEdit;
    /**
     * Set by a long press and cleared by Cancel in either dialog.
     */
    protected Bookmark selectedBookmark = null;
    protected BookmarkAdapter bookmarkAdapter;
    /**
     * Created during field initialisation, so the controller gets this fragment before onCreate
     * runs.
     */
    private final BookmarkListController controller = new BookmarkListController(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The binding waits until the view is created, because the controller looks up views
        // inside it.
        controller.bindViews(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false leaves attaching the view to the container to the framework.
        View contentView = inflater.inflate(LayoutRes.frag_bookmark_list, container, false);
        return contentView;
    }

    @Override
    public void handleEvent(String tag, ActionEvent event) {

    }
}
