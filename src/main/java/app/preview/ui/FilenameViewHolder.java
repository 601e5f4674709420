/*
 * Holds the filename row at the top of the preview grid. Taps on the name text and on its icon
 * share one listener that calls PreviewPanel.resetSession, which hides any snackbar and calls
 * show2 on the document settings dialog. The adapter writes the filename into the text view it
 * gets from getNameView.
 */
package app.preview.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.drawables.ViewIds;

class FilenameViewHolder extends RecyclerView.ViewHolder {

    private ImageView iconView = null;
    private TextView nameView = null;
    private PreviewPanel presenter = null;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.resetSession();
        }
    };

    FilenameViewHolder(PreviewPanel presenter, View view) {
        super(view);
        this.presenter = presenter;
        nameView = (TextView) view.findViewById(ViewIds.file_name_text);
        iconView = (ImageView) view.findViewById(ViewIds.file_name_icon);
        nameView.setOnClickListener(clickListener);
        iconView.setOnClickListener(clickListener);
    }

    TextView getNameView() {
        return nameView;
    }
}
