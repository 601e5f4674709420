/*
 * Builds and drives the page preview grid: a two-column RecyclerView showing the filename row, one
 * thumbnail per page and an add row, with drag reordering through ReorderCallback. Taps, deletes
 * and drags arrive as adapter positions and go to the PageListener as page indexes one lower,
 * because position 0 is the filename row. The panel then makes the matching notify calls so the
 * page numbers are rebound. Filename, format and PDF version come from a DocumentSettingsDialog,
 * and snackbars report deletes, additions and settings changes; the snackbar field keeps only the
 * latest one.
 */
package app.preview.ui;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import app.document.settings.DocumentSettingsDialog;
import app.drawables.ColorResources;
import app.drawables.StringIds;
import app.imaging.FileFormat;
import app.imaging.PdfVersion;
import util.Logger;
import elnezo.ScannedImage;

/**
 * Manages the document preview panel
 */

public class  PreviewPanel {

    /**
     * Listens to changes in the underlying pages.
     */
    public interface PageListener {
        /**
         * Read only by the undo action, to pick the adapter position where the row reappears.
         */
        int getPageCount();
        /**
         * Receives a zero-based page index, which is the adapter position minus one.
         */
        void onPageDeleted(int index);
        void onPageSwiped(int index);
        /**
         * Receives the start and final indexes of a finished drag, each one lower than the adapter
         * positions.
         */
        void onPagesSwapped(int from, int to);
        void onPanelClosed();
    }

    private DocumentSettingsDialog session = null;
    private RecyclerView recyclerView = null;
    private PreviewAdapter adapter = null;
    private Context context = null;
    /**
     * Holds the latest snackbar; hideSnackbar dismisses it before most user actions.
     */
    private Snackbar snackbar = null;
    private PageListener reorderCallback = null;

    // View types: 0 thumbnail, 1 add button, 2 filename (spans both columns)
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(final int position) {
            // The filename row takes both columns, and thumbnails and the add row take one each,
            // so pages sit two to a row; an unknown type is logged and gets a span of 0.
            final int type = adapter.getItemViewType(position);
            if (type == 2)
                return 2;
            else if (type == 0)
                return 1;
            else if (type == 1)
                return 1;
            Logger.warn("Unrecognized view type: " + type);
            return 0;
        }
    };

    private final DocumentSettingsDialog.DocumentSettingsListener sessionListener
            = new DocumentSettingsDialog.DocumentSettingsListener() {

        // Set by onChanged and cleared after the notice is shown, so the notice appears only if
        // something changed since the last save.
        private boolean changed = false;

        @Override
        public void onSave() {
            final String filename = session.getFileName() +
                    session.getFileFormat().getDotExtension();
            adapter.setFilename(filename);
            // Position 0 is the filename row, so only that row is rebound.
            adapter.notifyItemChanged(0);
            if(changed) {
                final String message = context.getString(StringIds.preview_doc_settings_changed);
                snackbar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG);
                snackbar.show();
                changed = false;
            }
        }

        @Override
        public void onChanged() {
            changed = true;
        }
    };

    private final View.OnClickListener undoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For example, a page count of 3 notifies an insertion at position 4, and the loop
            // then rebinds the rows from position 4 up to items.size() so their page numbers
            // shift.
            int insertPos = reorderCallback.getPageCount() + 1;
            int size = adapter.getItems().size() + 1;
            adapter.notifyItemInserted(insertPos); // undo remove
            for(int i = insertPos; i < size; i++)
                adapter.notifyItemChanged(i);  // rebind subsequent page icons
        }
    };

    /**
     * The span lookup uses the adapter field, which is assigned below, before the grid is laid
     * out; the touch helper is attached last, after the adapter and layout manager are in place.
     */
    public PreviewPanel(final Context context,
                        final PageListener index,
                        final List<ScannedImage> result,
                        final RecyclerView recyclerView) {
        this.context = context;
        this.reorderCallback = index;
        session = new DocumentSettingsDialog(context,sessionListener);
        String filename = session.getFileName() +
                session.getFileFormat().getDotExtension();

        // Setup the thumbnail grid and animation callbacks
        GridLayoutManager gridLayoutManager = new SmoothGridLayoutManager(
                 context, 2, 100);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        ReorderCallback callback = new ReorderCallback(this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);

        this.recyclerView = recyclerView;
        adapter = new PreviewAdapter(this, result, filename);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setHasFixedSize(true);
        touchHelper.attachToRecyclerView(this.recyclerView);
    }

    private void hideSnackbar() {
        // The field may still refer to a snackbar that has already closed, so it is dismissed only
        // if it is showing.
        if(snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    private void showCountSnackbar(int id, int added) {
        final String filler = String.valueOf(added);
        // The count is passed as text, so the string resource must format its argument as a
        // string.
        final String message = String.format(context.getString(id), filler);
        snackbar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(ContextCompat.getColor(context, ColorResources.colorAccent));
        snackbar.show();
    }

    // Called from the add button
    void closePanel() {
        hideSnackbar();
        this.reorderCallback.onPanelClosed();
    }

    // Called from the thumbnail delete button
    void deletePage(int position) {
        // The incoming adapter position becomes a page index; for example, deleting at position 2
        // sends index 1 to the listener, removes row 2 and rebinds rows 2 up to items.size().
        --position;
        reorderCallback.onPageDeleted(position);
        adapter.notifyItemRemoved(position + 1); // +1 because of filename
        // Read after the listener call, so the loop bound uses the list size after the deletion.
        int size = adapter.getItems().size() + 1;
        for(int i = position + 1; i < size; i++)
            adapter.notifyItemChanged(i);  // rebind subsequent page icons

        hideSnackbar();
        // The message shows the one-based page number, 2 in the example above.
        final String filler = String.valueOf(position+1);
        final String message = String.format(context.getString(StringIds.preview_delete), filler);
        // Indefinite, so the undo action stays until the next user action or onPause hides it.
        snackbar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(StringIds.preview_delete_undo, undoListener);
        snackbar.setActionTextColor(ContextCompat.getColor(context, ColorResources.colorAccent));
        snackbar.show();
    }

    // Called from the drag listener whilst paging is dragging
    void movePage(int from, int to) {
        hideSnackbar();
        // Only the on-screen row moves here; the listener hears of the change once, when the drag
        // ends.
        adapter.notifyItemMoved(from, to);
    }

    // Called when dragging ceases
    void onPageDragged(int from, int to) {
        // For example, a drag from adapter position 1 to 3 reports onPagesSwapped(0, 2).
        reorderCallback.onPagesSwapped(from - 1, to - 1);
        // A full rebind is used because every page number between the two positions may have
        // changed.
        adapter.notifyDataSetChanged();
    }

    // Called to 'open' the filename panel
    void resetSession() {
        hideSnackbar();
        session.show2();
    }

    // Called when a thumbnail is tapped
    void onPageSwiped(int index) {
        hideSnackbar();
        // Reached by a tap on a thumbnail; the index passed on is one below the adapter position.
        reorderCallback.onPageSwiped(index-1);
    }

    // Insert added pages into the list
    // source: 4 gallery import, 0-2 scanned document, 3 camera photo
    public void onPagesAdded(int first, int added, int source){
        // first arrives as a page index; for example, first 0 with added 2 inserts rows 1 and 2
        // and shows a count of 2.
        first++; // First item is the filename panel
        boolean plural = added > 1;
        if(plural)
            adapter.notifyItemRangeInserted(first, added);
        else
            adapter.notifyItemInserted(first);
        if(source == 4) {
            if(plural)
                showCountSnackbar(StringIds.preview_add_gallery_multi, added);
            else
                showCountSnackbar(StringIds.preview_add_gallery_single, added);
        } else if(source == 2 ||
                    source == 0 ||
                    source == 1) {
            if(plural)
                showCountSnackbar(StringIds.preview_add_scan_multi, added);
            else
                showCountSnackbar(StringIds.preview_add_scan_single, added);
        } else if(source == 3){
            // The camera source always uses the single-page message, even when more than one page
            // was added.
            showCountSnackbar(StringIds.preview_add_camera_single, added);
        }
    }

    // Replace the list wholesale
    public void setItems(List<ScannedImage> items) {
        // The adapter's setter does not notify, so the whole grid is refreshed here.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    // Get the output format
    public FileFormat getSession() {
        return session.getFileFormat();
    }

    // Get the filename
    public String getFilename() {
        return session.getFileName();
    }

    // Get the settings
    public PdfVersion getSettings() {
        return session.getPdfVersion();
    }

    // Quietly move the scroll position to the last item
    public void scrollToEnd() {
        recyclerView.smoothScrollToPosition(adapter.getItemCount());
    }

    // Hide any visible snackbar
    public void onPause() {
        hideSnackbar();
    }

    public void scrollToPage(int pos) {
        // Only the row for page pos is rebound; no scroll is requested here.
        adapter.notifyItemChanged(pos+1); // +1 because of filename
    }
}
