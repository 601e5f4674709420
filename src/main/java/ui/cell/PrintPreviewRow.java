/*
 * Shows a page preview thumbnail in a list row. On first use getView inflates the row layout into
 * this view, caches its child views in a PreviewHolder, and sizes the preview area from the paper
 * size and rotation. Each bind then does one of two things: it decodes the page image downsampled
 * to the preview size, or it shows a no-preview icon with the subtitle and file name. Last, it
 * sets the title, the position tags, and the checkbox, opacity and spoken description that match
 * the selection state. resizePreview must run before decodeScaled, because the decoder takes its
 * target size from the image view's layout params.
 */
package ui.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.drawables.ColorResources;
import app.drawables.DrawableIds;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.media.PaperSize;
import app.media.PaperSizeTable;
import com.dranotia.mobile.print.mobileprintuilib.row.DataRowView;
import components.ComponentParams;

/**
 * Row showing the preview of a page to print.
 */
public class PrintPreviewRow extends DataRowView
{

	/**
	 * Caches the row's child views together with the paper size key and rotation the row was first
	 * sized for.
	 */
	private static class PreviewHolder
	{
		RelativeLayout previewContainer;
		RelativeLayout container;
		RelativeLayout textContainer;

		ImageView previewImage;
		ImageView checkBox;
		ImageView noPreviewIcon;

		TextView titleText;
		TextView noPreviewText;
		TextView fileName;

		String previewKey;
		int rotation;
	}

	/**
	 * Returns the largest power of two that keeps both decoded dimensions at or above the target,
	 * or 1 if the source already fits. For a 1600x2000 source and a 400x500 target, the halves
	 * 800x1000 still reach the target when divided by 1 and 2. Dividing by 4 fails, so the result
	 * is 4 and the decode is 400x500.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int inSampleSize = 1;
		final int srcHeight = options.outHeight;
		final int srcWidth = options.outWidth;
		if (srcHeight > reqHeight || srcWidth > reqWidth)
		{
			final int halfHeight = srcHeight / 2;
			final int halfWidth = srcWidth / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
			{
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Decodes in two passes: the first reads only the bounds and allocates no pixels, the second
	 * decodes with the computed sample size. The target size is the image view's layout width and
	 * height.
	 */
	private static Bitmap decodeScaled(final android.net.Uri path, final View previewImage)
	{
		final ViewGroup.LayoutParams lp = previewImage.getLayoutParams();
		final int reqWidth = lp.width;
		final int reqHeight = lp.height;

		final String srcPath = path.getPath();

		final BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(srcPath, options);

		options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(srcPath, options);
	}

	/**
	 * Sizes the preview from the paper dimensions in points, with the height plus 10. A rotation
	 * of 100 keeps those axes and any other value swaps them. For example, 612x792 points gives
	 * 612 wide by 802 high, or 802 wide by 612 high when swapped. The image view takes the same
	 * size and the text container the same width.
	 */
	private void resizePreview(final View textContainer, final View previewContainer, final View previewImage,
	                           final ComponentParams data)
	{
		final PaperSizeTable paperSizeTable = new PaperSizeTable();
		final PaperSize paperSize = paperSizeTable.getSize(paperSizeTable.getSizeIndex(data.getPaperSize()));

		final ViewGroup.LayoutParams textLayout = textContainer.getLayoutParams();
		final ViewGroup.LayoutParams previewLayout = previewContainer.getLayoutParams();

		previewLayout.height = Math.round(paperSize.getHeightPoints()) + 10;
		previewLayout.width = Math.round(paperSize.getWidthPoints());
		if (data.getRotation() == 100)
		{
			previewImage.getLayoutParams().width = previewLayout.width;
			previewImage.getLayoutParams().height = previewLayout.height;
		}
		else
		{
			final int tmp;

			tmp = previewLayout.height;
			previewLayout.height = previewLayout.width;
			previewLayout.width = tmp;
			previewImage.getLayoutParams().width = previewLayout.width;
			previewImage.getLayoutParams().height = previewLayout.height;
		}

		textLayout.width = previewLayout.width;

		textContainer.setLayoutParams(textLayout);
		previewContainer.setLayoutParams(previewLayout);
	}

	public PrintPreviewRow(final Context context, final ComponentParams data)
	{
		super(context, data);
	}

	@Override
	public View getView(final int position, final View convertView)
	{
		super.getData().setPosition(position);

		PreviewHolder holder;
		View binder;
		final ComponentParams data;

		data = super.getData();
		// With a root given, inflate attaches the layout to this row and returns it, so binder is
		// this row and the lookups below search its children.
		if (convertView == null)
		{
			// new object to be created.
			binder = super.getLayoutInflater().inflate(LayoutRes.row_print_preview, this);

			holder = new PreviewHolder();

			holder.previewContainer = (RelativeLayout) findViewById(ViewIds.rlImagePreviewContainer);
			holder.container = (RelativeLayout) findViewById(ViewIds.rlContainer);
			holder.previewImage = (ImageView) findViewById(ViewIds.ivImagePreview);

			holder.textContainer = (RelativeLayout) findViewById(ViewIds.rlTextContainer);
			holder.titleText = (TextView) findViewById(ViewIds.tvImage);
			holder.checkBox = (ImageView) findViewById(ViewIds.ivCheckBox);
			holder.noPreviewText = (TextView) findViewById(ViewIds.tvNoPreviewText);
			holder.fileName = (TextView) findViewById(ViewIds.tvFileName);
			holder.noPreviewIcon = (ImageView) findViewById(ViewIds.ivNoPreviewIcon);

			holder.previewKey = data.getPaperSize();
			holder.rotation = data.getRotation();

			// A new row is sized at once; a reused row is sized again only when its values differ,
			// as checked below.
			resizePreview(holder.textContainer, holder.previewContainer, holder.previewImage, data);

			binder.setTag(holder);
		}
		else
		{
			holder = (PreviewHolder) convertView.getTag();
			binder = convertView;
		}

		final String key = data.getPaperSize();
		final int rotation = data.getRotation();

		// Paper size keys compare ignoring case; a different key or rotation from the values
		// stored in the holder triggers another resize.
		if (!key.equalsIgnoreCase(holder.previewKey) || rotation != holder.rotation)
		{
			// The paper size or the rotation has changed.
			resizePreview(holder.textContainer, holder.previewContainer, holder.previewImage, data);
		}

		// check if preview is supported.
		if (data.getPreviewStatus().equals("row_preview_supported"))
		{
			// preview is supported.
			holder.noPreviewText.setVisibility(View.GONE);
			holder.fileName.setVisibility(View.GONE);
			holder.noPreviewIcon.setVisibility(View.GONE);

			// The bitmap is decoded from the page URI's file path at the size just set on the
			// image view.
			holder.previewImage.setImageBitmap(decodeScaled(data.getUri(), holder.previewImage));
			// A colour filter with alpha 0 leaves the image unchanged and replaces the grey filter
			// a recycled no-preview row may carry.
			holder.previewImage.setColorFilter(Color.argb(0, 255, 255, 255));
		}
		else
		{
			//preview is not supported.
			holder.noPreviewText.setVisibility(View.VISIBLE);
			holder.fileName.setVisibility(View.VISIBLE);
			holder.noPreviewIcon.setVisibility(View.VISIBLE);

			holder.noPreviewIcon.setImageDrawable(getResources().getDrawable(DrawableIds.no_preview));
			holder.noPreviewIcon.setColorFilter(getResources().getColor(ColorResources.tint_no_preview));
			holder.noPreviewText.setText(data.getSubtitle());
			holder.fileName.setText(data.getDetail());
			// Clearing the image removes any bitmap left from a recycled row before the grey
			// filter is set.
			holder.previewImage.setImageDrawable(null);
			holder.previewImage.setColorFilter(Color.argb(100, 165, 165, 170));
		}

		holder.titleText.setText(data.getTitle());
		// The position is stored as the tag of both the container and the checkbox so it can be
		// read back from either view.
		holder.container.setTag(position);
		holder.checkBox.setTag(position);

		// Selected pages show the on checkbox at full opacity, while deselected pages show the off
		// checkbox and dim the container to 30 percent.
		if (super.getData().isSelected())
		{
			holder.checkBox.setImageDrawable(getResources().getDrawable(DrawableIds.checkbox_32x32_icon_on_select));
			// The spoken text names the page number, which PrintPreviewFragment keeps as the subtitle ("1/3").
			String dataDescription = String.format(getResources().getString(StringIds.talkback_page_selected), data.getSubtitle());
			holder.container.setContentDescription(dataDescription);
			holder.container.setAlpha(1.0f);
		}
		else
		{
			holder.checkBox.setImageDrawable(getResources().getDrawable(DrawableIds.checkbox_32x32_icon_off_disable));
			String dataDescription = String.format(getResources().getString(StringIds.talkback_page_deselected), data.getSubtitle());
			holder.container.setContentDescription(dataDescription);
			holder.container.setAlpha(0.3f);
		}

		return binder;
	}
}
