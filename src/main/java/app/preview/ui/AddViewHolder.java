/*
 * Holds the last row of the preview grid; a tap on its ViewIds.add image calls
 * PreviewPanel.closePanel, which hides any snackbar and tells the page listener that the panel
 * closed.
 */
package app.preview.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.drawables.ViewIds;

class AddViewHolder extends RecyclerView.ViewHolder {

    private ImageView addButton = null;
    private PreviewPanel presenter = null;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.closePanel();
        }
    };

    AddViewHolder(PreviewPanel presenter, View view) {
        super(view);
        this.presenter = presenter;
        addButton = (ImageView) view.findViewById(ViewIds.add);
        addButton.setOnClickListener(clickListener);
    }

}
