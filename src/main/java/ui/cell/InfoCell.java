/*
 * Binds a plain informational row: a template cell creates or reuses a display-mode-6 cell and
 * fills its title, end detail text and end icon from the shared ComponentParams at the given
 * position.
 */
package ui.cell;

import android.content.Context;
import android.view.View;

import com.dranotia.mobile.print.mobileprintuilib.component.CompImageTextCell;
import components.ComponentParams;

public class InfoCell extends CompImageTextCell
{

	public InfoCell(final Context context, final ComponentParams data)
	{
		super(context, data);
	}

	private static class InfoCellHolder
	{
		public InfoCell cell;
	}

	@Override
	public View getView(final int position, final View convertView)
	{
		InfoCellHolder holder;

		final View retView;

		if (convertView == null)
		{
			holder = new InfoCellHolder();

			final InfoCell cell = new InfoCell(super.getContext(), super.getData());
			retView = cell;
			cell.setDisplayMode(6);

			holder.cell = cell;
			retView.setTag(holder);
		}
		else
		{
			retView = convertView;
			holder = (InfoCellHolder) retView.getTag();
		}

		super.getData().setPosition(position);

		final ComponentParams httpLinkProvider = super.getData();

		holder.cell.setPrimaryText(httpLinkProvider.getTitle());
		holder.cell.setEndText(httpLinkProvider.getDetail());
		// Any exception while setting the end icon is printed and swallowed, so the row still
		// shows its title and detail text.
		try
		{
			holder.cell.setDrawableIconEnd(httpLinkProvider.getIcon());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return retView;
	}
}
