/*
 * Manages the files behind web page captures: a temp directory whose indexed clip, page and
 * preview files WebPageCapture reads and writes, and a cache directory that receives exported page
 * copies. Every file lookup goes through getTempDirectory, which picks the base location from
 * preferences and creates the directory if needed.
 */
package com.dranotia.mobile.print.mobileprintcore.core.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.printer.FileUtils;
import prefs.Prefs;

@SuppressLint("DefaultLocale") public class WebUtils
{
	/**
	 * Empties the export directory that exportPageUris fills.
	 */
	public static void clearCache(Context context)
	{
		File directory = new File(context.getCacheDir(), "web_clips");
		if(directory.exists())
		{
			FileUtils.deleteContents(directory);
		}
	}

	public static void clearTempFiles(Context context)
	{
		File dir = getTempDirectory(context);
		if(dir.isDirectory())
		{
			File[] children = dir.listFiles();
			for(File child : children)
			{
				child.delete();
			}
		}
	}

	/**
	 * Clears earlier exports first, so URIs from a previous call no longer point at files.
	 */
	public static ArrayList<Uri> exportPageUris(Context context, WebPageCapture capture)
	{
		int pages = capture.getPageCount();
		ArrayList<Uri> uris = new ArrayList<Uri>();
		
		File directory = new File(context.getCacheDir(), "web_clips");
		if(!directory.exists())
		{		
			if(!directory.mkdir()) Log.d("web","output directory not created");
		}
		else
		{
			Log.d("webclip","directory cleanup");
			FileUtils.deleteContents(directory);
		}
		
		// A page whose stream or copy fails is logged and skipped, so the list can be shorter than
		// the page count.
		for(int i = 0; i < pages; i++)
		{
			try
			{
				FileInputStream in = capture.getPageImageStream(i, context);
				// The prefix keeps the page index, and the file system adds a unique part so
				// repeated exports do not collide.
				File file = File.createTempFile("web_" + i, "png", directory);
				FileUtils.copyStreamAsync(in, file);
				uris.add(Uri.fromFile(file));
				Log.d("webclips",file.getName() + " created");
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return uris;
	}

	private static File getTempDirectory(Context context)
	{
		File dir;
		// The external storage flag is reset to false before it is read back
		try 
		{
			Prefs.init();
			Prefs.putBoolean("UseExternalJobStorage", false);
			Prefs.init();
			boolean is_external = Prefs.getBoolean("UseExternalJobStorage", false);
			dir = is_external? Environment.getExternalStorageDirectory(): context.getFilesDir(); 
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Any failure reading preferences falls back to internal app storage.
			dir = context.getFilesDir();
		}

		String filename = dir.getAbsolutePath() + File.separator;
		filename += "tempwebprint";
		File directory = new File(filename);
		if(!directory.exists())
		{
			directory.mkdirs();
		}
		return directory;
	}

	private static File getFileIn(String path, Context context)
	{
		File temp = getTempDirectory(context);
		return new File(temp, path);
	}

	/**
	 * The same index always maps to the same file, whatever capture asks for it.
	 */
	public static File getWebClipFile(int index, Context context)
	{
		return getFileIn(String.format("webClip%d.img", index), context);
	}

	public static File getTempPageFile(int index, Context context)
	{
		return getFileIn(String.format("tempPage%d.img", index), context);
	}

	public static File getPreviewFile(int index, Context context)
	{
		return getFileIn(String.format("previewPage%d.img", index), context);
	}
}
