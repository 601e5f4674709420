/*
 * Binds one list row to a discovered network service. This instance acts as a template that holds
 * the context and the shared ComponentParams. getView either builds a new selectable cell or
 * reuses the one stored in a recycled view's tag. Each bind then moves the params to the row
 * position and reads the ServiceInfo item. It derives DeviceCapabilities from that item and uses
 * them to pick the start icon, then sets the name and address text.
 */
package ui.cell;

import android.content.Context;
import android.view.View;

import app.drawables.DrawableIds;
import com.dranotia.mobile.print.mobileprintuilib.component.CompImageTextCell;
import javax.jmdns.ServiceInfo;
import printer.info.DeviceCapabilities;
import components.ComponentParams;

/**
 * Cell that displays a {@link DeviceCapabilities} from a {@link ServiceInfo}.
 */
public class DeviceIconCell extends CompImageTextCell
{
	public DeviceIconCell(final Context context, final ComponentParams data)
	{
		super(context, data);
	}

	public DeviceIconCell(final Context context, final ComponentParams data, final boolean selectable)
	{
		super(context, data, selectable);
	}

	private static class DeviceIconCellHolder
	{
		public DeviceIconCell cell;
	}

	@Override
	public View getView(final int position, final View convertView)
	{
		DeviceIconCellHolder holder;

		final View retView;

		// A fresh view gets its holder attached as tag so later binds skip construction; a reused
		// view must carry that tag for the cast below.
		if (convertView == null)
		{
			holder = new DeviceIconCellHolder();

			final DeviceIconCell cell = new DeviceIconCell(super.getContext(), super.getData(), true);
			retView = cell;
			cell.setDisplayMode(4);
			//hide the top border
			cell.hideTopBorder();

			holder.cell = cell;
			retView.setTag(holder);
		}
		else
		{
			retView = convertView;
			holder = (DeviceIconCellHolder) retView.getTag();
		}

		// The shared params are moved to this row's position before the item is read from them.
		super.getData().setPosition(position);

		// The item must be an ServiceInfo.
		final ServiceInfo serviceInfo = (ServiceInfo) super.getData().getItem();

		final DeviceCapabilities capableDevice = new DeviceCapabilities(serviceInfo);

		// Print management takes precedence over every other capability; otherwise scan support
		// and then colour choose among four device icons, and the colour ones are drawn without
		// tint.
		if (capableDevice.isPrintManagement())
		{
			holder.cell.setDrawableIconStart(DrawableIds.icon_server_ml);
		}
		else if (capableDevice.isScanEnabled())
		{
			if (capableDevice.isColorEnabled())
			{
				holder.cell.setDrawableIconStartNoTint(DrawableIds.icon_device_color);
			}
			else
			{
				holder.cell.setDrawableIconStart(DrawableIds.icon_device_new_ml);
			}
		}
		else
		{
			if (capableDevice.isColorEnabled())
			{
				holder.cell.setDrawableIconStartNoTint(DrawableIds.icon_sf_color_device);
			}
			else
			{
				holder.cell.setDrawableIconStart(DrawableIds.icon_sf_device);
			}
		}

		holder.cell.setDrawableIconEnd(DrawableIds.ic_transparent);

		// set text
		holder.cell.setPrimaryText(serviceInfo.getName());
		// Only the first host address is shown, so the service must report at least one.
		holder.cell.setSecondaryText(serviceInfo.getHostAddresses()[0]);
		holder.cell.setPosition(position);

		return retView;
	}

}
