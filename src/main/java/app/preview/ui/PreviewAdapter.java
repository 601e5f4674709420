/*
 * Maps a list of scanned images onto grid positions with one extra row on each side. Position 0 is
 * the filename row, positions 1 to n show items[pos - 1], and position n + 1 is the add row, so
 * getItemCount is n + 2. For example, three images give five rows with the add row at position 4.
 * PreviewPanel creates the adapter, makes every notify call and swaps in a new list or filename
 * through the setters.
 */
package app.preview.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.drawables.LayoutRes;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import elnezo.ScannedImage;

import java.util.List;

/**
 * Adapter for the preview panel.
 * Its UI content consists of:
 * - the document thumbnails (view type 0)
 * - filename and icon (view type 2)
 * - add panel button (view type 1)
 *
 */

public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ScannedImage> items = null;
    private PreviewPanel presenter = null;
    private LayoutInflater inflater = null;
    /**
     * Shown in row 0; setFilename alone does not redraw it, so PreviewPanel notifies position 0
     * afterwards.
     */
    private String filename = null;

    PreviewAdapter(PreviewPanel presenter, List<ScannedImage> items, String filename) {
        this.presenter = presenter;
        this.items = items;
        // The inflater comes from the app-wide context, not from the parent view's context.
        this.inflater = (LayoutInflater) AppContext.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filename = filename;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        int type = this.getItemViewType(pos);
        if(type == 0) {
            final ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder)holder;
            final ImageView view = thumbnailHolder.getThumbnailView();

            // The filename row at position 0 shifts every page down by one.
            final ScannedImage image = items.get(pos-1);
            final Bitmap bitmap = image.getBitmap();
            view.setImageBitmap(bitmap);

            // The label is the adapter position itself, so the first page shows 1; rows after a
            // removal or move must be rebound so their numbers update.
            thumbnailHolder.getPageNumberView().setText(String.valueOf(pos));
        } else if (type == 2) {
            final FilenameViewHolder nameHolder = (FilenameViewHolder)holder;
            final TextView fileNameView = nameHolder.getNameView();
            fileNameView.setText(filename);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 2:
                view = inflater.inflate(LayoutRes.capture_preview_filename, parent, false);
                return new FilenameViewHolder(presenter, view);
            case 0:
                view = inflater.inflate(LayoutRes.capture_preview_thumbnail, parent, false);
                return new ThumbnailViewHolder(presenter, view);
            case 1:
                view = inflater.inflate(LayoutRes.capture_preview_add, parent, false);
                return new AddViewHolder(presenter, view);
        }
        // Any view type other than 0, 1 or 2 yields null.
        return null;
    }

    public void setFilename(String name) {
        this.filename = name;
    }

    public void setItems(List<ScannedImage> items) {
        // No notify is made here; PreviewPanel.setItems follows with notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size() + 2;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // With an empty list, position 0 is the filename row and position 1 is the add row.
        if(i == 0)
            return 2;
        else if(i == items.size() + 1)
            return 1;
        return 0;
    }

    public List<ScannedImage> getItems() {
        return this.items;
    }
}
