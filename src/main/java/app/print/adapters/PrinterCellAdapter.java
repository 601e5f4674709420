/*
 * Binds ServiceProvider items to rows inflated from the comp_four_by_two_cell layout, showing each
 * item's name and description. Rows are recycled through a ViewHolder stored as the view's tag, so
 * findViewById runs only once for each inflated row. The icon depends on the item's type.
 * IppDirectService items get a scan or printer icon tinted with the list_icon colour, and items of
 * any other type get no icon.
 */
package app.print.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawables.ColorResources;
import app.drawables.DrawableIds;
import app.drawables.LayoutRes;
import app.drawables.ViewIds;

import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import java.util.List;

/**
 * Custom adapter to use 4x2 cell layout in listview
 *
 */
public class PrinterCellAdapter extends ArrayAdapter<ServiceProvider> {
    public PrinterCellAdapter(Context context, List<ServiceProvider> items) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ServiceProvider item = getItem(position);
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(LayoutRes.comp_four_by_two_cell, parent, false);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(ViewIds.ivIconStart);
            holder.primaryText = (TextView) convertView.findViewById(ViewIds.tvPrimaryText);
            holder.secondaryText = (TextView) convertView.findViewById(ViewIds.tvSecondaryText);

            // Storing the holder as the tag lets a recycled convertView skip the findViewById
            // lookups on later calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //text main
        holder.primaryText.setText(item.getName());
        //text secondary
        holder.secondaryText.setText(item.getDescription());

        //icon
        Integer iconResourceId = null;

        if (item instanceof IppDirectService) {
            if (((IppDirectService) item).isMfp()) {
                iconResourceId = DrawableIds.scan_list_icon; //mfp
            } else {
                iconResourceId = DrawableIds.ic_print_black_24dp; //printer
            }
        }

        // When no icon is chosen, the icon and tint are cleared from the cell.
        if (iconResourceId != null) {
            holder.icon.setImageResource(iconResourceId);
            //Change color
            holder.icon.setColorFilter(getContext().getResources().getColor(ColorResources.list_icon));
        } else {
            // Clearing is needed because a recycled row may still show the icon and tint of the
            // item it displayed before.
            holder.icon.setImageDrawable(null);
            holder.icon.clearColorFilter();
        }

        return convertView;
    }

    /**
     * Holds the three child views of one inflated row.
     */
    static class ViewHolder {
        TextView primaryText;
        TextView secondaryText;
        ImageView icon;
    }
}
