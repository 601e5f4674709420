/*
 * Turns captured web page bitmaps into printable page images, cached as JPEG files in a temp
 * directory shared through WebUtils. Clips go in through addWebClip, and the first clip's width
 * against the physical page width fixes the scale and logical page size used by every later
 * render. A PageCache chosen by capture mode renders pages on demand: single mode slices one tall
 * clip into page-height bands, and multiple mode stacks a fixed number of clips on each page.
 * Rendered pages and previews are written to disk by page index and reused on later calls, so
 * clips must be stored before any page is requested. Parcelling carries the mode, address, counts,
 * sizes and scale but not the margin, and the files are found again by index.
 */
package com.dranotia.mobile.print.mobileprintcore.core.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebPageCapture implements Parcelable
{
	public static final Point LEGAL_SIZE = new Point(612, 1008);
	/**
	 * Default inset, in logical pixels, applied on every side when a preview is fitted to the
	 * page.
	 */
	public static final int MARGIN = 9;
	private final static int MARGIN_COLOR = Color.WHITE;
	private final static int BACKGROUND_COLOR = Color.WHITE;
	/**
	 * Sentinel for scale and logical size until the first clip is stored.
	 */
	private final static int UNDEFINED = -1;

	/**
	 * Rebuilds an instance through the Parcel constructor, whose read order must mirror
	 * writeToParcel.
	 */
	public static final Parcelable.Creator<WebPageCapture> CREATOR = new Parcelable.Creator<WebPageCapture>()
	{
		public WebPageCapture createFromParcel(Parcel in)
		{
			return new WebPageCapture(in);
		}

		public WebPageCapture[] newArray(int size)
		{
			return new WebPageCapture[size];
		}
	};

	public enum CaptureMode
	{
		SINGLE_CAPTURE,
		MULTIPLE_CAPTURE
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	// The logical page size is written twice; the Parcel constructor reads it back the same way
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(_mode.ordinal());
		out.writeString(_address);
		out.writeInt(_captureCount);
		out.writeInt(_capturesPerPage);
		out.writeInt(_physicalPageHeight);
		out.writeInt(_physicalPageWidth);
		out.writeInt(_logicalPageHeight);
		out.writeInt(_logicalPageWidth);
		out.writeInt(_logicalPageHeight);
		out.writeInt(_logicalPageWidth);
		out.writeFloat(_scale);
	}

	private CaptureMode _mode;
	/**
	 * Holds no state of its own; it reads and updates this object's fields and the shared temp
	 * files.
	 */
	private PageCache _webCache;
	private String _address;
	/**
	 * In single mode this is the page count computed from the clip height; in multiple mode it is
	 * the number of clips stored.
	 */
	private int _captureCount;
	private float _scale;
	private int _logicalPageHeight;
	private int _logicalPageWidth;

	private int _capturesPerPage;
	private int _physicalPageHeight;
	private int _physicalPageWidth;
	private int _margin = MARGIN;

	/**
	 * Any mode other than SINGLE_CAPTURE gets the multi-clip cache.
	 */
	private PageCache newWebClipCache(CaptureMode mode)
	{
		if(mode == CaptureMode.SINGLE_CAPTURE)
		{
			return new SingleCapturePageCache();
		}
		else
		{
			return new MultiCapturePageCache();
		}
	}

	/**
	 * Single mode keeps one capture per page, so the page count comes from slicing the clip rather
	 * than from this value.
	 */
	public WebPageCapture(String address, int height, int width)
	{
		_mode = CaptureMode.SINGLE_CAPTURE;
		_address = address;
		_captureCount = 0;
		_capturesPerPage = 1;
		_physicalPageHeight = height;
		_physicalPageWidth = width;
		_logicalPageHeight = UNDEFINED;
		_logicalPageWidth = UNDEFINED;
		_scale = UNDEFINED;
		_webCache = newWebClipCache(_mode);
	}

	/**
	 * capturesPerPage must be positive, since page counting divides by it.
	 */
	public WebPageCapture(String address, int capturesPerPage, int height, int width)
	{
		_mode = CaptureMode.MULTIPLE_CAPTURE;
		_address = address;
		_captureCount = 0;
		_capturesPerPage = capturesPerPage;
		_physicalPageHeight = height;
		_physicalPageWidth = width;
		_logicalPageHeight = UNDEFINED;
		_logicalPageWidth = UNDEFINED;
		_scale = UNDEFINED;
		_webCache = newWebClipCache(_mode);
	}

	public WebPageCapture(Parcel in)
	{
		// Any ordinal other than SINGLE_CAPTURE's decodes as MULTIPLE_CAPTURE.
		_mode = in.readInt() == CaptureMode.SINGLE_CAPTURE.ordinal() ? CaptureMode.SINGLE_CAPTURE : CaptureMode.MULTIPLE_CAPTURE;
		_address = in.readString();
		_captureCount = in.readInt();
		_capturesPerPage = in.readInt();
		_physicalPageHeight = in.readInt();
		_physicalPageWidth = in.readInt();
		_logicalPageHeight = in.readInt();
		_logicalPageWidth = in.readInt();
		_logicalPageHeight = in.readInt();
		_logicalPageWidth = in.readInt();
		_scale = in.readFloat();
		_webCache = newWebClipCache(_mode);
	}

	public String getAddress()
	{
		return _address;
	}

	public int getPageCount()
	{
		return _webCache.getPageCount2();
	}

	public int getPhysicalPageHeight()
	{
		return _physicalPageHeight;
	}

	public int getPhysicalPageWidth()
	{
		return _physicalPageWidth;
	}

	public int getLogicalPageHeight()
	{
		return _logicalPageHeight;
	}

	public int getLogicalPageWidth()
	{
		return _logicalPageWidth;
	}

	public int getMargin()
	{
		return _margin;
	}

	public Bitmap getPagePreview(int pageNumber, int zoomLevel, Context context) throws IOException
	{
		return _webCache.getPagePreview2(pageNumber, zoomLevel, context);
	}

	protected Bitmap getPageImage(int page, Context context) throws IOException
	{
		return _webCache.getPageImage2(page, context);
	}

	/**
	 * Renders and stores the page file first if it does not exist yet.
	 */
	public FileInputStream getPageImageStream(int page, Context context) throws IOException
	{
		return _webCache.getPageImageStream2(page, context);
	}

	public void setMargin(int margin)
	{
		_margin = margin;
	}

	/**
	 * Deletes every file in the shared temp directory, including clips and pages of any other
	 * capture using the same context.
	 */
	public void cleanup(Context context)
	{
		WebUtils.clearTempFiles(context);
	}

	/**
	 * The first call also fixes the scale and logical page size for the whole capture.
	 */
	public void addWebClip(Bitmap webClip, Context context) throws IOException
	{
		_webCache.storePage(webClip, context);
	}

	public interface PageCache
	{

		public int getPageCount2();

		public Bitmap getPagePreview2(int page, int zoomLevel, Context context) throws IOException;

		public Bitmap getPageImage2(int page, Context context) throws IOException;

		public FileInputStream getPageImageStream2(int page, Context context) throws IOException;

		public void storePage(Bitmap webClip, Context context) throws IOException;
	}

	/**
	 * Inner class, so every cache reads the enclosing capture's mode, counts and sizes directly.
	 */
	protected abstract class BasePageCache implements PageCache
	{
		public int getPageCount2()
		{
			if(_mode == CaptureMode.SINGLE_CAPTURE)
			{
				return _captureCount;
			}
			else
			{
				// Rounds up so a partly filled last page counts, e.g. 7 clips at 3 per page gives
				// 2 remainder 1, so 3 pages.
				int count = _captureCount / _capturesPerPage;
				if((_captureCount % _capturesPerPage) > 0)
				{
					++count;
				}

				return count;
			}
		}

		public FileInputStream getPageImageStream2(int page, Context context) throws IOException
		{
			File pageImage = WebUtils.getTempPageFile(page, context);
			if(!pageImage.exists())
			{
				// Rendering writes the temp page file as a side effect; the bitmap itself is not
				// needed, so it is recycled right away.
				Bitmap image = getPageImage2(page, context);
				image.recycle();
			}

			return new FileInputStream(pageImage);
		}

		/**
		 * Once a preview file exists it is returned as is, whatever zoomLevel is asked for later.
		 */
		public Bitmap getPagePreview2(int page, int zoomLevel, Context context) throws IOException
		{
			File previewImage = WebUtils.getPreviewFile(page, context);
			File pageImage = WebUtils.getTempPageFile(page, context);
			Bitmap preview;
			if(previewImage.exists())
			{
				preview = BitmapFactory.decodeFile(previewImage.getAbsolutePath());
			}
			else
			{
				if(!pageImage.exists())
				{
					// Opening and closing the stream is only to make sure the full page image is
					// on disk.
					getPageImageStream2(page, context).close();
				}
				Options opt = new Options();
				// Used as the decoder's downsampling factor, so higher values give smaller,
				// coarser previews.
				opt.inSampleSize = zoomLevel;
				Bitmap image = BitmapFactory.decodeFile(pageImage.getAbsolutePath(), opt);
				// The downsampled image is stretched back onto a full logical-size page inside the
				// margin; a failed decode yields null and no preview file is written.
				preview = fitToLogicalPage(image);

				if(preview != null)
				{
					FileOutputStream fos = new FileOutputStream(previewImage);
					preview.compress(CompressFormat.JPEG, 100, fos);
					fos.close();
				}
			}

			return preview;
		}

		public void storePage(Bitmap webClip, Context context) throws IOException
		{
			// Only the first stored clip sets these values; later clips of another width do not
			// change them.
			if(_scale == UNDEFINED || _logicalPageHeight == UNDEFINED || _logicalPageWidth == UNDEFINED)
			{
				// E.g. a 1224-wide clip on a 612-wide physical page gives scale 2.0, logical width
				// 1224 and logical height 1008 × 2 = 2016.
				_scale = (float) webClip.getWidth() / (float) _physicalPageWidth;
				_logicalPageHeight = (int) (_physicalPageHeight * _scale);
				_logicalPageWidth = webClip.getWidth();
			}

			// Clips are named by the current count, so multiple mode writes clips 0, 1, 2 and so
			// on in call order.
			FileOutputStream fos = new FileOutputStream(WebUtils.getWebClipFile(_captureCount, context));
			webClip.compress(CompressFormat.JPEG, 100, fos);
			fos.close();

			if(_mode == CaptureMode.SINGLE_CAPTURE)
			{
				// Ceiling of clip height over page height, e.g. 5000 over 2016 is 2 remainder 968,
				// so 3 pages.
				_captureCount = webClip.getHeight() / _logicalPageHeight;
				if((webClip.getHeight() % _logicalPageHeight) > 0)
				{
					++_captureCount;
				}
			}
			else
			{
				_captureCount++;
			}
		}

		/**
		 * Fills the page white, then scales the whole image into a rectangle inset by the margin,
		 * e.g. 1224×2016 with margin 9 draws into (9, 9)–(1215, 2007).
		 */
		public Bitmap fitToLogicalPage(Bitmap image)
		{
			if(image != null)
			{
				Bitmap page = Bitmap.createBitmap(_logicalPageWidth, _logicalPageHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(page);
				canvas.drawColor(MARGIN_COLOR);
				RectF src = new RectF(_margin, _margin, _logicalPageWidth - _margin, _logicalPageHeight - _margin);
				canvas.drawBitmap(image, null, src, null);
				return page;
			}
			else
			{
				return null;
			}
		}
	}

	protected class SingleCapturePageCache extends BasePageCache
	{
		/**
		 * Cuts page-height bands from clip 0 only and caches each band as its temp page file.
		 */
		public Bitmap getPageImage2(int page, Context context) throws IOException
		{
			File previewImage = WebUtils.getTempPageFile(page, context);
			if(previewImage.exists())
			{
				Bitmap pageImage = BitmapFactory.decodeFile(previewImage.getAbsolutePath());

				return pageImage;
			}
			else
			{
				Bitmap capture = BitmapFactory.decodeFile(WebUtils.getWebClipFile(0, context).getAbsolutePath());
				Bitmap pageBitmap = Bitmap.createBitmap(_logicalPageWidth, _logicalPageHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(pageBitmap);
				canvas.drawColor(BACKGROUND_COLOR);
				if(capture != null)
				{
					int srcBottom = _logicalPageHeight;
					// The last band may run past the clip's bottom, so its height is cut short;
					// e.g. clip height 5000, page height 2016, page 2 gives 5000 − 4032 = 968.
					if(((page * _logicalPageHeight) + _logicalPageHeight) > capture.getHeight())
					{
						srcBottom = capture.getHeight() - (_logicalPageHeight * page);
					}

					int srcMarginY = page * _logicalPageHeight;
					// Source and destination widths match, so the band is copied 1:1 and any
					// unfilled lower part stays white.
					Rect src = new Rect(0, srcMarginY, _logicalPageWidth, srcMarginY + srcBottom);
					Rect dst = new Rect(0, 0, _logicalPageWidth, srcBottom);
					canvas.drawBitmap(capture, src, dst, null);
				}
				// The page is written even when clip 0 could not be decoded, leaving a blank white
				// page.
				FileOutputStream fos = new FileOutputStream(previewImage);
				pageBitmap.compress(CompressFormat.JPEG, 100, fos);
				fos.close();

				return pageBitmap;
			}
		}
	}

	protected class MultiCapturePageCache extends BasePageCache
	{
		/**
		 * Stacks the clips of one page top to bottom and caches the result as its temp page file.
		 */
		public Bitmap getPageImage2(int page, Context context) throws IOException
		{
			File previewImage = WebUtils.getTempPageFile(page, context);
			if(previewImage.exists())
			{
				Bitmap pageImage = BitmapFactory.decodeFile(previewImage.getAbsolutePath());

				return pageImage;
			}
			else
			{
				// Page p takes clips p×n through p×n+n−1, e.g. 3 per page puts clips 3, 4 and 5 on
				// page 1.
				Bitmap start = BitmapFactory.decodeFile(WebUtils.getWebClipFile(page * _capturesPerPage, context).getAbsolutePath());
				Bitmap page2 = Bitmap.createBitmap(_logicalPageWidth, _logicalPageHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(page2);
				canvas.drawColor(BACKGROUND_COLOR);
				if(start != null)
				{
					// Every clip on the page gets the first clip's height and is stretched to the
					// logical width; whatever falls below the page edge is cut off.
					int height = start.getHeight();
					Rect dst = new Rect(0, 0, _logicalPageWidth, height);
					canvas.drawBitmap(start, null, dst, null);
					start.recycle();
					// Missing clips on a partly filled last page are skipped and leave white
					// space; each decoded clip is recycled after drawing to limit memory.
					for(int i = 1; i < _capturesPerPage; i++)
					{
						Bitmap decodeFile = BitmapFactory.decodeFile(WebUtils.getWebClipFile(page * _capturesPerPage + i, context).getAbsolutePath());
						if(decodeFile != null)
						{
							Rect dst2 = new Rect(0, height * i, _logicalPageWidth, height * (i + 1));
							canvas.drawBitmap(decodeFile, null, dst2, null);
							decodeFile.recycle();
						}
					}
				}

				FileOutputStream fos = new FileOutputStream(previewImage);
				page2.compress(CompressFormat.JPEG, 100, fos);
				fos.close();

				return page2;
			}
		}
	}
}
