/*
 * Binds a provider card like PrinterActionView, but it also copies the provider id into the params
 * and has a fallback icon for other provider types. The defaultIcons flag of this instance, the
 * one running getView, decides whether a default provider gets its own default icon. When the flag
 * is false, defaults are drawn like any other provider. Each bind creates or reuses a
 * display-mode-4 cell without a top border that keeps this instance's selectable setting, and
 * every branch hides the check mark.
 */
package ui.cell;

import android.content.Context;
import android.view.View;

import app.drawables.DrawableIds;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintuilib.component.CompImageTextCell;
import components.ComponentParams;

/**
 * A more specialized CompImageTextCell that displays device details for a {@link com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider}.
 */
public class PrinterCardView extends CompImageTextCell
{

	/**
	 * Whether a default provider is shown with its default icon.
	 */
	private boolean defaultIcons = true;

	/**
	 * Lets a caller turn off default-provider icons; the shorter constructor keeps the field's
	 * initial true.
	 */
	public PrinterCardView(final Context context, final ComponentParams data, final boolean selectable, boolean defaultIcons)
	{
		super(context, data, selectable);
		this.defaultIcons = defaultIcons;
	}

	public PrinterCardView(final Context context, final ComponentParams data, final boolean selectable)
	{
		super(context, data, selectable);
	}

	public static class DeviceCellHolder
	{
		public PrinterCardView cell;
	}

	@Override
	public View getView(final int position, final View convertView)
	{
		PrinterCardView.DeviceCellHolder holder;

		final View retView;

		if (convertView == null)
		{
			holder = new PrinterCardView.DeviceCellHolder();

			// The created cell uses the three-argument constructor, so its own flag stays true;
			// only this instance's flag is read below.
			final PrinterCardView cell = new PrinterCardView(super.getContext(), super.getData(), this.isSelectable());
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
			holder = (PrinterCardView.DeviceCellHolder) retView.getTag();
		}

		super.getData().setPosition(position);

		final ComponentParams params = super.getData();
		//get the actual Provider instance now
		final ServiceProvider mProvider = (ServiceProvider) params.getItem();
		// The provider id is copied into the shared params before they are handed to the cell.
		params.setId(mProvider.getId());

		holder.cell.setData(params);

		final ServiceProvider.ProviderType type = mProvider.getType();

		//update the position of Provider in params
		params.setPosition(position);


		if (ServiceProvider.ProviderType.TYPE_LSPSAAS == type)
		{
			if (this.defaultIcons && mProvider.isDefault())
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
			if (this.defaultIcons && mProvider.isDefault())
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
			// Direct device icons are further split by third-party, and third-party ones are drawn
			// without tint in both the default and the normal state.
			if (this.defaultIcons && mProvider.isDefault())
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
		else
		{
			// Any other provider type gets a help icon, using its default variant only when
			// default icons are enabled.
			if (this.defaultIcons && mProvider.isDefault())
			{
				holder.cell.setDrawableIconStartNoTint(DrawableIds.icon_help_valid);
			}
			else
			{
				holder.cell.setDrawableIconStart(DrawableIds.icon_help_ml);
			}
			holder.cell.setCheckVisible(false);
		}
		holder.cell.setPrimaryText(mProvider.getName());
		holder.cell.setSecondaryText(mProvider.getDescription());
		return retView;
	}
}
