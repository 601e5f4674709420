/*
 * Binds one service provider row. getView creates or reuses a display-mode-4 cell without a top
 * border, hands it the shared params, and picks its start icon from the provider type and flags.
 * Cloud, on-premise server and direct IPP providers, the last including the WFD variant, each have
 * a default and a normal icon. Direct devices are further split by third-party. Default and
 * third-party icons are drawn without tint. The check mark is hidden for these three kinds, and
 * the name and description fill the two texts.
 */
package ui.cell;

import android.content.Context;
import android.view.View;

import app.drawables.DrawableIds;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintuilib.component.CompImageTextCell;
import components.ComponentParams;

/**
 * A simple list item showing an icon, name and description for a {@link com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider}.
 */
public class PrinterActionView extends CompImageTextCell
{
	public PrinterActionView(final Context context, final ComponentParams data)
	{
		super(context, data);
	}

	/**
	 * Public holder stored as the view tag; its cell is the one rebound each time the view is
	 * reused.
	 */
	public static class PlainDeviceCellHolder
	{
		public PrinterActionView cell;
	}

	@Override
	public View getView(final int position, final View convertView)
	{
		PrinterActionView.PlainDeviceCellHolder holder;

		final View retView;

		if (convertView == null)
		{
			holder = new PrinterActionView.PlainDeviceCellHolder();

			final PrinterActionView cell = new PrinterActionView(super.getContext(), super.getData());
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
			holder = (PrinterActionView.PlainDeviceCellHolder) retView.getTag();
		}

		super.getData().setPosition(position);

		final ComponentParams params = super.getData();
		// The params item must be a ServiceProvider, or the cast fails.
		final ServiceProvider mProvider = (ServiceProvider) params.getItem();

		holder.cell.setData(params);

		final ServiceProvider.ProviderType type = mProvider.getType();

		//update the position of Provider in params
		params.setPosition(position);

		if (ServiceProvider.ProviderType.TYPE_LSPSAAS == type)
		{
			if (mProvider.isDefault())
			{
				holder.cell.setDrawableIconStartNoTint(DrawableIds.icon_cloud_default);
			}
			else
			{
				holder.cell.setDrawableIconStart(DrawableIds.icon_cloud_ml);
			}

			holder.cell.setCheckVisible(false);
		}
		else if (ServiceProvider.ProviderType.TYPE_LSP_PREMISE == type)
		{
			if (mProvider.isDefault())
			{
				holder.cell.setDrawableIconStartNoTint(DrawableIds.icon_server_default);
			}
			else
			{
				holder.cell.setDrawableIconStart(DrawableIds.icon_server_ml);
			}

			holder.cell.setCheckVisible(false);
		}
		else if (ServiceProvider.ProviderType.TYPE_IPP_DIRECT == type || ServiceProvider.ProviderType.TYPE_IPP_DIRECT_WFD == type)
		{
			// Direct IPP over Wi-Fi Direct uses the same icons as plain direct IPP.
			if (mProvider.isDefault())
			{
				if (mProvider.isThirdParty())
				{
					holder.cell.setDrawableIconStartNoTint(DrawableIds.icon_sf_device_valid_default);
				}
				else
				{
					holder.cell.setDrawableIconStartNoTint(DrawableIds.icon_device_valid_multi);
				}
			}
			else
			{
				if (mProvider.isThirdParty())
				{
					holder.cell.setDrawableIconStartNoTint(DrawableIds.icon_sf_device_tinted);
				}
				else
				{
					holder.cell.setDrawableIconStart(DrawableIds.icon_device_new_ml);
				}
			}

			holder.cell.setCheckVisible(false);
		}

		// Provider types outside the three branches above change neither the icon nor the check
		// visibility here.
		holder.cell.setPrimaryText(mProvider.getName());
		holder.cell.setSecondaryText(mProvider.getDescription());
		return retView;
	}
}
