/*
 * Binds finished tasks from a cursor into history rows showing the title, a fixed tinted document
 * icon, the completion date and the destination name. Content-change events from the cursor reach
 * an optional listener before the default handling runs.
 */
package app.cysaza;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskInfo;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

import java.text.DateFormat;
import java.util.Locale;

import app.drawables.ColorResources;
import app.drawables.DrawableIds;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;

public class HistoryJobsAdapter extends CursorAdapter {

    public interface ContentChangeListener {

        void onContentChanged();
    }

    private ContentChangeListener listener;

    public HistoryJobsAdapter(Context context, Cursor cursor, boolean requeryOnChange, ContentChangeListener listener) {
        super(context, cursor, requeryOnChange);
        this.listener = listener;
    }

    /**
     * The listener runs first, then super, which requeries the cursor when auto-requery was
     * requested in the constructor.
     */
    @Override
    protected void onContentChanged() {
        if (listener != null)
            listener.onContentChanged();

        super.onContentChanged();
    }

    /**
     * No click listeners are set here or in bindView.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, LayoutRes.device_jobs_activity_list_history_item, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView jobTitle = (TextView) view.findViewById(ViewIds.textViewJobTitle);
        ImageView icon = (ImageView) view.findViewById(ViewIds.imageViewDocumentIcon);
        TextView completionDate = (TextView) view.findViewById(ViewIds.textViewCompletionDate);

        TaskInfo task = TaskManager.getInstance().taskFromCursor(context, cursor);

        jobTitle.setText(task.getTitle());

        icon.setImageResource(DrawableIds.icon_documentout_blank);
        icon.setColorFilter(context.getResources().getColor(ColorResources.icon_tint));

        // Uses a FULL date and a MEDIUM time in the device's default locale.
        final DateFormat df = DateFormat.getDateTimeInstance(
                DateFormat.FULL,
                DateFormat.MEDIUM,
                Locale.getDefault());

        completionDate.setText(df.format(task.getCompletionDate()));

        bindDeviceName(view, context, task);
    }

    /**
     * A null destination name shows the unknown-or-deleted string; an empty name is shown as it
     * is.
     */
    private void bindDeviceName(View view, Context context, TaskInfo task) {
        TextView deviceName = (TextView) view.findViewById(ViewIds.textViewDeviceName);

        String name = task.getDestinationName();
        if (name != null) {
            deviceName.setText(task.getDestinationName());
        } else {
            deviceName.setText(context.getResources().getText(StringIds.CysaZaActivity_listitem_device_unknown_deleted));
        }
    }

    /**
     * Reports that not every row is enabled, so the list checks isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
