package com.dranotia.imaging.mrc;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

/**
 * Responsible for getting the file resources required by the PDF component.
 * Copies the required files from the APK to a local storage location.
 *
 */
public class PdfResources {
	
	// This holds the lines of every ".xpdfrc_append" asset found in the apk. All of them are
	// written to the generated xpdfrc file after the font directory entry.
	private  static Vector<String> rcAppends = new Vector<String>();
	
	/**
	 * Static, so one setting applies to every PdfResources instance; writeFileFromAssets reads it
	 * on each copy.
	 */
	protected static boolean overwriteExisting = false;
	
	/**
	 * Sets whether resource files that already exist are overwritten
	 * when they are copied from the assets.
	 * @param bOverwrite
	 */
	public static void setOverwritePolicy(boolean bOverwrite) {
		overwriteExisting = bOverwrite;
	}
	
	
	/**
	 * This class contains two paths that are required for using the mrc native library. 
	 * One is the location of the xpdfrc file  The other is the location for mrc tmp files.
	 *
	 */
	public static class Resource {
		public String xpdf_res;
		public String tmp_dir;
	};
	
	
	
	private AssetManager mAm;
	private String fontDirPath = "/mnt/sdcard";
	private File mResourceDir;

	
	/**
	 * Static cache keyed by absolute resource directory path, shared by all instances. A directory
	 * that is already in the map skips the asset copy and only rewrites xpdfrc when the append
	 * string changes.
	 */
	private static HashMap<String,ResourceFileBuilder> fontLocationsMap = null;
	
	
	/**
	 * Constructor
	 * @param resourceDir  Location that the XPDF resources will be written to. This must be accessible
	 * by all applications making use of the PDF capabilities. (i.e. all apps should have read
	 * permission, and the FontFile property must be an absolute path. 
	 * @param am  AssetManager to access APK contents.
	 * This must be set if resourceDir is set.
	 */
	public PdfResources(File resourceDir, AssetManager am) {
		mAm = am;
		mResourceDir = resourceDir;
		if(fontLocationsMap == null) {
			fontLocationsMap = new HashMap<String,ResourceFileBuilder>();
		}
	}
	
	/*
	 * This is a recursive method to places the necessary resources in the application's local directory so that
	 * it can access them.
	 * For all files under the /resources directory, of which there are quite a few, we do a plain copy
	 * because we don't know what we need for sure.  Whatever goes in there is dropped as is.
	 */
	/**
	 *
	 * @param am   The AssetManeger to access the file(s) in the apk
	 * @param subPath  name of the asset entry to copy
	 * @param assetPath  Asset path of the directory containing subPath
	 * @param newPath Absolute path to directory where the files will be created (on device).
	 * @throws IOException
	 */
	private void copyAssetDir(AssetManager am, String subPath, String assetPath, String newPath) throws IOException
	{
		String srcPath = assetPath+"/"+subPath;
		String srcResourceDir = srcPath;
		
		// get all the asset file/dir entries and copy each one of them
		String[] fileAssets = am.list(srcResourceDir);
		// The target tree mirrors the asset tree under newPath, so resources.xpdf/a/b.ttf lands at
		// newPath/a/b.ttf.
		String newResourceDir = newPath+"/"+subPath;
		createDirectoryIfNeeded(newResourceDir);
		for(String fileAsset : fileAssets)
		{
			// AssetManager has no directory test, so an entry that lists children is treated as a
			// directory. An empty asset directory therefore falls through and is handled as a
			// file.
			String[] subFileAssets = am.list(srcPath+"/"+fileAsset);
			if (subFileAssets.length > 0) 
			{ 
				// this is a dir, process it similarly
				copyAssetDir(am, fileAsset, srcResourceDir, newResourceDir);
			} 
			else {  
				// this is a file, copy it
				String assetName = srcPath+"/"+fileAsset;  
				File newFile = new File(newResourceDir+"/"+fileAsset);
				// A readable target is skipped here before overwriteExisting is checked, so the
				// overwrite policy never applies to these copies.
				if(!newFile.canRead()){
					// Stay silent if file already exists.
					Log.d("PdfResources", "Sub Asset File = ["+assetName+"] to "+newResourceDir);
					writeFileFromAssets(am, newFile, assetName);					
				}
			} 
		} 
	}
	
	/**
	 * Checks for the existance of the desired directory/and creates if it doesn't exist.
	 * 
	 * @param targetPath   the path of the desired directory
	 * @return true if directory exists (or successfully created)
	 */
	private boolean createDirectoryIfNeeded(String targetPath)
	{
		File checkFolder = new File(targetPath);
		// If the folder does not already exist, create it
		if (!checkFolder.exists())
		{
			if (!checkFolder.mkdirs()) {
				// some error creating the folder, report failure
				Log.d("PdfResources", "Could not create needed folder "+targetPath);
				return false;
			}	
		}
		return true;
	}


	/*
	 * This method takes an .xpdfrc_append file found in the apk, and parses through each line and puts
	 * each into a vector.  These are later written into the xpdfrc file.
	 */
	private void parseRcAppend(AssetManager am, String fileName) throws IOException{
		// Each call appends to the static rcAppends. setupResources clears the vector before
		// scanning, so lines from an earlier directory setup are not carried over.
		InputStream is2 = am.open(fileName);
		BufferedReader brReader = new BufferedReader(new InputStreamReader(is2));
		while(true) {
			String str = brReader.readLine();
			if (str == null) break;
			rcAppends.add(str);
		}
	}
	
	
	/*
	 * Copies a single asset from the apk to the given file. An existing readable file
	 * is left alone unless overwriting is enabled.
	 */
	private void writeFileFromAssets(AssetManager am, File out, String source) throws IOException{
		byte[] buffer = new byte[4096];
		int len=0;
		// The stream is opened only when copying is needed. If read or write throws, neither
		// stream is closed and the partial file is left in place.
		if( overwriteExisting || !out.exists() || !out.canRead()){
			InputStream is = am.open(source);
			FileOutputStream fos = new FileOutputStream(out);
			while((len = is.read(buffer)) != -1){
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
		}
	}

	/**
	 * Setup PDF resources. This method must happen prior to invoking other PDF methods within PdfToPdl.
	 * @param appendString   This ends up in xpdfrc.  Can be set to null.
	 * @return A Resource object which is used when invoking methods within PdfToPdl
	 */
	public Resource setupResources(String appendString) {
		Resource resource = new Resource();
		if(mResourceDir == null) {
			Log.d("PdfResources", "PDF resource location must be specified");
			return null;
		}
		String sResourceDir = mResourceDir.getAbsolutePath();
		// A path shorter than three characters (for example "/" or "/a") is rejected, so the tmp,
		// fonts and test folders are never created at the filesystem root.
		if (sResourceDir == null || sResourceDir.length() < 3) {
			return null;
		}

		String tmpPath = sResourceDir + "/tmp";
		if (!createDirectoryIfNeeded(tmpPath)) {
			return null;
		}
		
		resource.tmp_dir = tmpPath;
		
		// This instance field is also read by parseFontPath, so that call only gives the real font
		// location after setupResources has run.
		fontDirPath = sResourceDir +"/fonts";
		if (!createDirectoryIfNeeded(fontDirPath)){
			return null;
		}
				
		String testPath = sResourceDir + "/test";
		if (!createDirectoryIfNeeded(testPath)) {
			return null;
		}
		
		resource.xpdf_res = sResourceDir + "/xpdfrc";
		
		ResourceFileBuilder xb;
		// For a directory already set up, no files are copied and rcAppends is not re-read. The
		// cached builder rewrites xpdfrc with whatever rcAppends currently holds, which may come
		// from a later directory's setup.
		if (fontLocationsMap.containsKey(sResourceDir)) {
			xb = fontLocationsMap.get(sResourceDir);
			// Overwrite the xpdfrc with a different append string.
			if(!xb.compareAppendString(appendString) ) {
				xb.writeResourceFile(resource.xpdf_res, appendString);
			}
			Log.d("PdfResources", "verified resources at " + sResourceDir);
			return resource;
		
		}
		Log.d("PdfResources", "setting up pdf resources at " + sResourceDir);
		// This must run before the asset scan; otherwise append lines from a previous directory
		// would be written into this xpdfrc as well.
		rcAppends.clear();
		xb = new ResourceFileBuilder();
		String files[] = {};
		try {
			files = mAm.list("");
			int i = 0;
			if(files != null) {
				for(i=0; i<files.length; i++) {
					String sFileName = files[i];
					// We need to do a copy for every font that is bundled with the apk.
					if(sFileName.toLowerCase().endsWith(".ttf") || sFileName.toLowerCase().endsWith(".otf")) {
						Log.d("PdfResources", "Found asset " + sFileName);
						File out = new File(fontDirPath + "/" + sFileName);
						// Only missing or unreadable fonts are copied, so fonts already on the
						// device survive even when overwriteExisting is true.
						if(!out.canRead()) {
							// Stay silent if file already exists.
							writeFileFromAssets(mAm, out, sFileName);
						}
					} else if (sFileName.endsWith(".xpdfrc_append")) {
						parseRcAppend(mAm, sFileName);
					} else if(sFileName.toLowerCase().endsWith(".pdf") || sFileName.toLowerCase().endsWith(".txt") 
									|| sFileName.toLowerCase().endsWith(".png") ) {
						Log.d("PdfResources", "Found asset " + sFileName);
						File out = new File(testPath + "/" + sFileName);
						if(!out.canRead()) {
							// Stay silent if file already exists.
							writeFileFromAssets(mAm, out, sFileName);
						}
					}		
				}
			} // (files != null)
			
			//this needs to be an exact match with the top level directory where we want to start
			files = mAm.list("resources.xpdf");
			// Nested asset directories are copied under fontDirPath, so fonts bundled in
			// resources.xpdf sit beside the top-level fonts.
			if( files != null ) {
				// at this point "files" contains all entries under resources.xpdf
				for(String assetDir : files) {
					String[] subAssets = mAm.list("resources.xpdf/" + assetDir);
					if (subAssets != null && subAssets.length > 0) {
						copyAssetDir(mAm, assetDir, "resources.xpdf", fontDirPath);
					} else {
						// this is a file, copy it
						File out = new File(fontDirPath + "/" + assetDir);
						if(!out.canRead()) {
							// Stay silent if file already exists.
							writeFileFromAssets(mAm, out, "resources.xpdf/" + assetDir);
						}
					}
				}
			}
			
		} catch (IOException e1) {
			// copying is best effort; the xpdfrc is written regardless
		}


		/*
		 *  Map the standard PDF base fonts to the bundled font files.
		 */
		xb.addFontfile(new Fontfile("Times-Roman" ,		fontDirPath + "/" + "tim____s.ttf"));
		xb.addFontfile(new Fontfile("Times-Italic",		fontDirPath + "/" + "timi___s.ttf"));
		xb.addFontfile(new Fontfile("Times-Bold",		fontDirPath + "/" + "timb___s.ttf"));
		xb.addFontfile(new Fontfile("Times-BoldItalic",	fontDirPath + "/" + "timbi__s.ttf"));
		xb.addFontfile(new Fontfile("Helvetica",		fontDirPath + "/" + "hv_____s.ttf"));
		xb.addFontfile(new Fontfile("Helvetica-Oblique",fontDirPath + "/" + "hvo____s.ttf"));
		xb.addFontfile(new Fontfile("Helvetica-Bold",	fontDirPath + "/" + "hvb____s.ttf"));
		xb.addFontfile(new Fontfile("Helvetica-BoldOblique",fontDirPath+ "/" + "hvbo___s.ttf"));
		xb.addFontfile(new Fontfile("Courier",			fontDirPath + "/" + "cps____s.ttf"));
		xb.addFontfile(new Fontfile("Courier-Oblique",	fontDirPath + "/" + "cpso___s.ttf"));
		xb.addFontfile(new Fontfile("Courier-Bold",		fontDirPath + "/" + "cpsb___s.ttf"));
		xb.addFontfile(new Fontfile("Courier-BoldOblique",fontDirPath+ "/" + "cpsbo__s.ttf"));
		xb.addFontfile(new Fontfile("Symbol",			fontDirPath + "/" + "symps__s.ttf"));
		xb.addFontfile(new Fontfile("ZapfDingbats",		fontDirPath + "/" + "zding__s.ttf"));
		
		xb.setFontdir(fontDirPath);
		xb.writeResourceFile(resource.xpdf_res, appendString);
		// The builder is cached only after a full setup; the early returns above leave the map
		// unchanged, so the next call retries.
		fontLocationsMap.put(sResourceDir, xb);
	
		return resource;
	}


	public ResourceFileBuilder createResourceFileBuilder()
	{
		return new ResourceFileBuilder();
	}
	
	
	private class Fontfile {
		Fontfile(String name, String loc) {    	
			fontname = name;
			fontloc = loc;
		}
		String fontname;
		String fontloc;

	}

	public 	class ResourceFileBuilder {
		private Vector<PdfResources.Fontfile> mFontFiles;
		private String mXpdfrcAppend;
		private String mFontDir;

		public ResourceFileBuilder() {
			mFontFiles = new Vector<PdfResources.Fontfile>();
			mXpdfrcAppend = null;
			mFontDir = null;
		}

		private void addFontfile(PdfResources.Fontfile fontfile) {

			if((fontfile.fontname == null) || (fontfile.fontloc == null)) 
				Log.e("PdfUtils", "Incorrect font file specification");
			else 
				mFontFiles.add(fontfile);
		}

		private boolean compareAppendString(String s) 
		{
			if( s == null && mXpdfrcAppend == null ) {
				return true;
			}
			else if( s == null ) {
				return false;
			}
			else if (mXpdfrcAppend != null){
				return s.equals(mXpdfrcAppend);
			}
			else{ 
				return false;
			}

		}

		private boolean writeResourceFile(String fname, String s) {

			// The append string is recorded before the file is opened, so a failed write still
			// counts as a match in compareAppendString and is not retried.
			mXpdfrcAppend = s;
			File outFile = new File(fname);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(outFile);
				fos.write(("# set some PostScript options\n" +
						"       psPaperSize          letter\n" +
						"       psDuplex             no\n" +
						"       psLevel              level2\n" + 
						"       psEmbedType1Fonts    yes\n"+
						"       psEmbedTrueTypeFonts yes\n").getBytes());
				int i;
				for (i=0; i < mFontFiles.size(); i++ ){
					// Fonts are written in the order they were added; each line is "fontFile
					// <name>\t\t<path>".
					String fontline = "fontFile " + mFontFiles.get(i).fontname + "\t\t" + 
					mFontFiles.get(i).fontloc + "\n";
					fos.write(fontline.getBytes());
				}
				fos.write(("# set the text output options\n" +
						"       textEncoding UTF-8\n" +
						"       textEOL      unix\n" +
				"\n# misc options\n" +
				"       enableFreeType  yes" + "\n" +
				"\n# font directory\n" +
				"fontDir " + mFontDir + "\n").getBytes());
				// Put all the entries found from the .xpdfrc_append resources.
				for( String it : rcAppends) {
					// Each "FONTDIR" token in an append line is replaced with the font directory.
					// If setFontdir was never called, mFontDir is null and replace throws
					// NullPointerException.
					it = it.replace("FONTDIR", mFontDir);
					fos.write( (it + "\n").getBytes());
				}
				// An empty or null caller string adds nothing; otherwise it becomes the last line
				// of xpdfrc.
				if(s != null && s.length() > 0) {
					fos.write(s.getBytes());
					fos.write("\n".getBytes());
				}
				fos.close();
			} catch (FileNotFoundException e) {
				Log.d("PdfUtils", "Could not open xpdfrc for writing " + fname);
				return false;
			} catch( IOException e ){
				Log.d("PdfUtils", "IO exception writing xpdfrc" + e.toString() );
				return false;
			}
			return true;
		}

		private void setFontdir(String fontdir) 
		{
			mFontDir = fontdir;
		}

		private class Fontfile {
			String fontloc;
			String fontname;
		}
	};


	/**
	 * Replace the string "FONTDIR" with the font directory location.
	 */
	public String parseFontPath(String txt){
		return txt.replace("FONTDIR", fontDirPath);
	}
}
