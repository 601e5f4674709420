/*
 * Lets thumbnails be dragged within the preview grid and reports each finished drag to
 * PreviewPanel once. onMove records where a drag started and its latest target, moving the row on
 * screen at each step. clearView, which runs when the row is released, passes that pair on and
 * resets the dragging flag for the next drag.
 */
package app.preview.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

class ReorderCallback extends ItemTouchHelper.Callback {

    private PreviewPanel presenter;
    private boolean dragging;
    private int toPosition;
    private int fromPosition;

    public ReorderCallback(PreviewPanel presenter) {
        this.presenter = presenter;
        this.dragging = false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if(this.dragging) {
            presenter.onPageDragged(fromPosition, toPosition);
            this.dragging = false;
        }
    }

    // Only thumbnails (view type 0) accept a drop
    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return (target.getItemViewType() == 0);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Non-thumbnail rows get no drag directions, so the filename and add rows cannot be picked
        // up; neither return value grants swipe directions, which leaves onSwiped nothing to do.
        if(viewHolder.getItemViewType() != 0)
            return makeFlag(2, 0);
        else
            return makeFlag(2, 51);
    }

    // Remembers where the drag started and moves the page to the target position
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        // Only the first step of a drag sets fromPosition; for example, dragging from 1 over 2 to
        // 3 keeps from 1 and ends with to 3, so onPageDragged(1, 3) runs once.
        if(!this.dragging) {
            this.dragging = true;
            this.fromPosition = from;
        }
        this.toPosition = target.getAdapterPosition();
        // from is the row's current position, so the on-screen move advances one step at a time.
        presenter.movePage(from, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }
}
