/*
 * Drives the bookmark list screen: it fills the owning fragment's list with a BookmarkAdapter and
 * reacts to taps and long presses on its rows. A tap sends the bookmark's URL to the fragment's
 * listener as an ActionEvent. A long press stores the bookmark in the fragment's selectedBookmark
 * and opens an options dialog, which can lead to the edit dialog or a delete in BookmarkStore. The
 * list, adapter, edit fields and selection all live on the fragment, so bindViews must run before
 * any of the dialogs can.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;
import app.print.adapters.BookmarkAdapter;
import app.bookmark.Bookmark;
import app.bookmark.BookmarkStore;
import events.ActionEvent;

import java.util.ArrayList;

/**
 * Holds no list state of its own; every read and write goes through the fragment's protected
 * fields.
 */
public class BookmarkListController extends FragmentKeyboardHelper {
    private BookmarkListFragment fragment;

    public BookmarkListController(BaseFragment fragment) {
        super(fragment);
        // The cast needs the fragment passed in to be a BookmarkListFragment, or construction
        // throws ClassCastException.
        this.fragment = (BookmarkListFragment) fragment;
    }

    /**
     * Builds the item labels in a fixed order, Edit then Delete, read from resources each time so
     * they follow the current locale.
     */
    private CharSequence[] createMenuItems() {
        ArrayList<CharSequence> actionsList = new ArrayList<CharSequence>();
        actionsList.add(fragment.getResources().getText(StringIds.WebPagePrint_Edit));
        actionsList.add(fragment.getResources().getText(StringIds.CORE_delete));

        CharSequence[] actions = new CharSequence[actionsList.size()];
        actionsList.toArray(actions);

        return actions;
    }

    /**
     * The title and URL prefill the inputs, but Save takes the id from fragment.selectedBookmark
     * rather than from bookmarkId.
     */
    private void showEditDialog(final String oldTitle, final String oldUrl, final long bookmarkId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), StyleRes.AppThemeDialog);
        View view = View.inflate(fragment.getActivity(), LayoutRes.frag_bookmark_edit, null);
        builder.setTitle(fragment.getResources().getText(StringIds.WebPagePrint_EditBookmark));
        ((TextView) view.findViewById(ViewIds.textViewNameTxt)).setText(fragment.getResources().getText(StringIds.WebPagePrint_NameLabel));
        ((TextView) view.findViewById(ViewIds.textViewURLTxt)).setText(fragment.getResources().getText(StringIds.WebPagePrint_URLLabel));

        // Kept on the fragment so the Save handler reads whatever text is in the fields when the
        // button is pressed.
        fragment.titleEdit = (EditText) view.findViewById(ViewIds.editBookmarkTitle);
        fragment.urlEdit = (EditText) view.findViewById(ViewIds.editBookmarkWebSite);

        fragment.titleEdit.setText(oldTitle);
        fragment.urlEdit.setText(oldUrl);

        builder.setView(view);
        builder.setPositiveButton(fragment.getResources().getText(StringIds.WebPagePrint_Save), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = "";
                String url = "";
                // A bookmark is selected only by a long press, so Save writes nothing unless the
                // dialog was reached through the options menu.
                if (null != fragment.selectedBookmark) {
                    title = fragment.titleEdit.getText().toString();
                    url = fragment.urlEdit.getText().toString();
                    long bmarkId = fragment.selectedBookmark.getId();

                    BookmarkStore store = BookmarkStore.getInstance(fragment.getActivity().getApplicationContext());
                    store.updateBookmark(bmarkId, url, title);

                    // Reloading makes the list show the updated title and URL.
                    fragment.bookmarkAdapter.reload();
                }
            }

        });

        builder.setNegativeButton(StringIds.CORE_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling clears the selection, so a later Save cannot act on a stale bookmark.
                fragment.selectedBookmark = null;
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The chosen option is identified by its label text, not by its index.
     */
    private void showOptionsDialog(final String title, final String url, final long bookmarkId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), StyleRes.AppThemeDialog);

        final CharSequence[] options = createMenuItems();

        // setCancelable(false) blocks the back key and outside taps, so the dialog closes only
        // through an item or Cancel.
        builder.setTitle("").setCancelable(false).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Edit passes the same title, URL and id straight on to the edit dialog.
                if (options[which] == fragment.getResources().getText(StringIds.WebPagePrint_Edit)) {
                    showEditDialog(title, url, bookmarkId);
                }

                if (options[which] == fragment.getResources().getText(StringIds.CORE_delete)) {
                    BookmarkStore store = BookmarkStore.getInstance(fragment.getActivity().getApplicationContext());
                    // The delete is keyed by URL, not by bookmarkId.
                    store.deleteBookmark(url);
                }

                // Runs after either option, so a delete shows up in the list at once.
                fragment.bookmarkAdapter.reload();
            }
        });

        builder.setNegativeButton(StringIds.CORE_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                fragment.selectedBookmark = null;
            }
        });

        builder.create().show();
    }

    /**
     * Must be called with the inflated view, since it looks up the list and creates the adapter
     * the fragment keeps.
     */
    public void bindViews(View view) {
        fragment.bookmarkList = (ListView) view.findViewById(ViewIds.bookmarkList);
        fragment.bookmarkAdapter = new BookmarkAdapter(fragment.getActivity());
        fragment.bookmarkList.setAdapter(fragment.bookmarkAdapter);

        fragment.bookmarkList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Bookmark bookmark = fragment.bookmarkAdapter.getItem(position);
                // Stored before the dialog opens, because the edit dialog's Save handler reads it.
                fragment.selectedBookmark = bookmark;
                showOptionsDialog(bookmark.getName(), bookmark.getUrl(), bookmark.getId());
                // Returning true consumes the long press, so the row's ordinary click handler does
                // not also run.
                return true;
            }
        });

        fragment.bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bookmark bookmark = fragment.bookmarkAdapter.getItem(position);

                ActionEvent action = new ActionEvent();
                // Action 1050 carries the bookmark URL to the listener, tagged with
                // BookmarkListFragment.CLASS_NAME.
                action.setAction(1050);
                action.setData(bookmark.getUrl());
                fragment.listener.handleEvent(BookmarkListFragment.CLASS_NAME, action);
            }
        });

    }
}
