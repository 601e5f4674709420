/*
 * Maps scan file-format options to a MIME type and file extension, and also holds two formats, PNG
 * and GIF, that have no scan option. fromOption finds the constant whose option is identical to
 * the argument and otherwise falls back to JPEG with a warning.
 */
package app.imaging;

import util.Logger;

public enum FileFormat {
    JPEG(ScanOption.FILE_FORMAT_JPEG,"image/jpeg", "jpg",".jpg"),
    PDF(ScanOption.FILE_FORMAT_PDF, "application/pdf","pdf",".pdf"),
    TIFF(ScanOption.FILE_FORMAT_TIFF,"image/tiff", "tif",".tif"),
    PNG(null,"image/png", "png",".png"),
    GIF(null,"image/gif", null,".gif");

    private final ScanOption option;
    private final String mimeType;
    private final String extension;
    private final String dotExtension;

    FileFormat(ScanOption option,String mimeType,String extension,String dotExtension){
        this.option = option;
        this.mimeType = mimeType;
        this.extension = extension;
        this.dotExtension = dotExtension;
    }

    /**
     * The constants are compared by identity in declaration order, so a null option matches PNG,
     * the first constant without an option, before the JPEG fallback is reached.
     */
    public static FileFormat fromOption(ScanOption option){
        for(FileFormat fileFormat : FileFormat.values()){
            if(fileFormat.getOption() == option){
                return fileFormat;
            }
        }
        Logger.warn("Could not find mime type for " + option + " Returning default of JPEG");
        return JPEG;
    }

    public String getDotExtension(){
        return dotExtension;
    }
    public String getExtension(){
        return extension;
    }

    public ScanOption getOption(){
        return option;
    }

    public String getMimeType(){
        return mimeType;
    }
}
