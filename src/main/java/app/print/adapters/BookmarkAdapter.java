/*
 * Lists stored bookmarks in an Android list view. The constructor loads the list at once through
 * reload(), which replaces the adapter's contents with the bookmarks from the BookmarkStore
 * singleton. getView then fills each recycled row with the bookmark's name and URL, and item ids
 * come from the bookmark ids rather than from positions.
 */
package app.print.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawables.LayoutRes;
import app.drawables.ViewIds;

import java.util.ArrayList;

import app.bookmark.Bookmark;
import app.bookmark.BookmarkStore;

public class BookmarkAdapter extends ArrayAdapter<Bookmark> {

    private Context context;
    private boolean dirty = false;
    private String query = "";
    private Bookmark selectedBookmark;

    /**
     * Holds the row's child views in the row's tag, so a recycled row skips repeated findViewById
     * lookups.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView url;
    }

    public BookmarkAdapter(Context context) {
        super(context, 0);
        this.context = context;
        reload();
    }

    /**
     * Call this again after the store changes. clear() followed by add() for each entry keeps the
     * adapter in the store's order.
     */
    public void reload() {
        ArrayList<Bookmark> bookmarks2 = BookmarkStore.getInstance(context).getBookmarks();
        this.clear();
        for(Bookmark bookmark : bookmarks2) {
            this.add(bookmark);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        BookmarkAdapter.ViewHolder viewHolder;
        if (view == null) {
            // A new row is inflated only when no recycled view is offered. Its holder is stored as
            // the tag so the else branch can reuse it.
            view = View.inflate(context, LayoutRes.frag_bookmark_list_entry, null);
            viewHolder = new BookmarkAdapter.ViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(ViewIds.bookmarkImageViewFavIcon);
            viewHolder.title = (TextView) view.findViewById(ViewIds.bookmarkTextViewTitle);
            viewHolder.url = (TextView) view.findViewById(ViewIds.bookmarkTextViewURL);
            view.setTag(viewHolder);

        } else {
            viewHolder = (BookmarkAdapter.ViewHolder) view.getTag();
        }
        selectedBookmark = getItem(position);
        viewHolder.title.setText(selectedBookmark.getName());
        viewHolder.url.setText(selectedBookmark.getUrl());
        return view;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the bookmark rather than its position, so code that receives a clicked item's
        // id gets the bookmark's own id.
        return getItem(position).getId();
    }

}
