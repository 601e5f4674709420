/*
 * Holds one page thumbnail with its page number label and delete button, and passes taps back to
 * PreviewPanel. Both listeners read getAdapterPosition at click time instead of a stored index, so
 * they still match the row after moves, inserts or removals. PreviewPanel subtracts one from that
 * position to get the page index.
 */
package app.preview.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.drawables.ViewIds;

class ThumbnailViewHolder extends RecyclerView.ViewHolder {

    private ImageView thumbnailView = null;
    private TextView pageNumberView = null;
    private ImageView deleteButton = null;
    private PreviewPanel presenter = null;

    private final View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // A tap on the image, not a swipe, reaches onPageSwiped.
            presenter.onPageSwiped(getAdapterPosition());
        }
    };

    private final View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // deletePage removes the row and offers an undo snackbar.
            presenter.deletePage(getAdapterPosition());
        }
    };

    ThumbnailViewHolder(PreviewPanel presenter, View view) {
        super(view);
        this.presenter = presenter;
        this.deleteButton = (ImageView) view.findViewById(ViewIds.delete);
        this.thumbnailView = (ImageView) view.findViewById(ViewIds.thumbnail);
        this.pageNumberView = (TextView) view.findViewById(ViewIds.page_number);
        this.thumbnailView.setOnClickListener(selectListener);
        this.deleteButton.setOnClickListener(deleteListener);
    }

    public TextView getPageNumberView() {
        return pageNumberView;
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }
}
