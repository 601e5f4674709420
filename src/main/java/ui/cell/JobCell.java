/*
 * Binds one job row. getView creates or reuses a display-mode-5 cell, fills its title and detail,
 * and picks the start icon from the params status. It then configures the end container by row
 * type. Plain job rows hide the end area, while policy rows show a tinted end icon, and a click on
 * that container is forwarded to the ClickListener given at construction. That listener is passed
 * to each newly created cell.
 */
package ui.cell;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.drawables.ColorResources;
import app.drawables.DrawableIds;
import app.model.BriroTiaType;
import com.dranotia.mobile.print.mobileprintuilib.component.CompImageTextCell;
import components.ComponentParams;

/**
 * Cell where the end image is to be displayed in color defined in resources.
 */
public class JobCell extends CompImageTextCell
{

	/**
	 * Listener interface for clicks on cells.
	 */
	public interface ClickListener
	{
		/**
		 * Called when a cell's end container is clicked
		 */
		void onEndClick(final JobCell cell);
	}

	/**
	 * Listener for clicks on cells.
	 */
	private ClickListener listener;


	public JobCell(final Context context, final ComponentParams data, ClickListener listener)
	{
		super(context, data);
		this.listener = listener;
	}

	private static class JobCellHolder
	{
		JobCell cell;
		LinearLayout endContainer;
	}

	@Override
	public View getView(final int position, final View convertView)
	{
		JobCellHolder holder;

		final View retView;

		if (convertView == null)
		{
			holder = new JobCellHolder();

			final JobCell cell = new JobCell(super.getContext(), super.getData(), this.listener);
			retView = cell;
			cell.setDisplayMode(5);

			holder.cell = cell;
			// The end container is cached in the holder so recycled views reach it without another
			// lookup.
			holder.endContainer = cell.getEndContainer();
			retView.setTag(holder);
		}
		else
		{
			retView = convertView;
			holder = (JobCellHolder) retView.getTag();
		}

		super.getData().setPosition(position);

		final ComponentParams jObj = super.getData();
		// Row type is compared against BriroTiaType ordinals below, so getRowType must return such
		// an ordinal for the end area to be configured.
		final int jobType = jObj.getRowType();

		//set texts
		holder.cell.setPrimaryText(jObj.getTitle());
		holder.cell.setSecondaryText(jObj.getDetail());
		holder.cell.setData(jObj);
		// End text is cleared on each bind so a recycled cell carries no text from an earlier row.
		holder.cell.setEndText("");

		// Only the exact status "checked" gives the verified icon; any other value shows the
		// outline icon.
		if (super.getData().getStatus().equals("checked"))
		{
			holder.cell.setDrawableIconStart(DrawableIds.icon_verified_document);
		}
		else
		{
			holder.cell.setDrawableIconStart(DrawableIds.icon_document_outline);
		}

		//set images end
		if (BriroTiaType.RowJob.ordinal() == jobType)
		{
			holder.cell.setEndDividerVisibility(View.GONE);
			holder.endContainer.setVisibility(View.GONE);
		}
		else if (BriroTiaType.RowJobPolicy.ordinal() == jobType)
		{
			holder.cell.setEndDividerVisibility(View.VISIBLE);
			holder.endContainer.setVisibility(View.VISIBLE);
			holder.cell.setDrawableIconEnd(jObj.getIcon(), ColorResources.policy_tint);
			// A new click listener is set on every bind, and it reports this instance, the one
			// running getView, to the listener.
			holder.endContainer.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					JobCell.this.listener.onEndClick(JobCell.this);
				}
			});
		}

		return retView;
	}

}
