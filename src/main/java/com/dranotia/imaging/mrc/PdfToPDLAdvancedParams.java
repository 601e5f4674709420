package com.dranotia.imaging.mrc;

public class PdfToPDLAdvancedParams {
    /**
     * Values of duplexMode; -1 is kept outside the 0..2 range used by the explicit modes.
     */
    public static final int SIMPLEX = 0;
    public static final int DUPLEX_LONG_EDGE = 1;
    public static final int DUPLEX_SHORT_EDGE = 2;
    // sentinel to signal printer to use its own duplex setting
    public static final int DUPLEX_USE_PRINTER_SETTING = -1;
    // Printer resolution parameters.
    public static enum PrinterResolutionEnum {
        /**
         * getValue returns these codes, not dpi; RES_NOTSET (-1) is the constructor default and
         * means no printer resolution was chosen.
         */
        RES_NOTSET(-1),
        RES_300(1),
        RES_600(2),
        RES_1200(3),
        RES_1200IQ(4),
        RES_2400IQ(5),
        RES_4800CQ(6);
        private final int resolution;
        PrinterResolutionEnum(int resolutionValue) {
          this.resolution = resolutionValue;
        }
        public int getValue() { return this.resolution; }
    }	
	
   // path to source (PDF) file
	public String srcFile;
	
	// path for the output file
	public String outFile;
	
	public String ownerPW;
	
	// file with specification for watermark
	public String watermarkFile;
	
	// image used to specify watermark; see also watermarkFile
	public String watermarkImagePath;
	
	// font path for watermarkText
	public String watermarkFontPath;
	public String watermarkText;
	public int watermarkTextSize;
	
	// watermark text color components
	public int watermarkColorR;
	public int watermarkColorG;
	public int watermarkColorB;
	
	public double watermarkTransparency;
	public double watermarkAngle;
	public double watermarkXOffset; // watermark position offset
	public double watermarkYOffset; // watermark position offset
	
	public int resolution; // output resolution

	public PrinterResolutionEnum printerResolution; // resolution of the printer in use

	public boolean forceMono; // render in grayscale
	
	public boolean forceShortEdge;
	public boolean forceRaster;
	
	// media size
	public double mediaWidth;
	public double mediaHeight;
	
	public String outputbin; // output bin to use
	public String inputtray; // input tray to use
	public String resourcePath;
	public boolean edgeToEdge; // edgeToEdge printing
	public String staple;
	public String punch;
	public String n_up;
	public String pjlblock;
    // one of SIMPLEX, DUPLEX_LONG_EDGE, DUPLEX_SHORT_EDGE or DUPLEX_USE_PRINTER_SETTING
    public int duplexMode;
	
    
	public boolean jpgFlateCompression;
	
	
	public String tmpdir;
	
	// scalex and scaley: use to scale printable area in output file;
	// dx and dy: use to shift printable area on output page;
	public double scalex;
	public double scaley;
	public double dx;
	public double dy;
	
	public int rotate;
	
	public PdfToPDLCustomPerPageParams pageParams;
	
	public PdfToPDLAdvancedParams() {
		
		srcFile = ""; 
		outFile = "";
		ownerPW = "";
		
		watermarkFile = "";
		watermarkImagePath = "";
		watermarkFontPath = "";
		watermarkText = "";
		watermarkTextSize = 0;
		watermarkColorR = 0;
		watermarkColorG = 0;
		watermarkColorB = 0;
		watermarkTransparency = 0.0;
		watermarkXOffset = 0.0;
		watermarkYOffset = 0.0;
		
		// Default output resolution is 300, independent of printerResolution.
		resolution = 300;
		printerResolution = PrinterResolutionEnum.RES_NOTSET;
		
		forceMono = false;
	    // Short-edge forcing starts enabled even though duplexMode starts as SIMPLEX.
	    forceShortEdge = true;
		forceRaster = false;
		// -1 marks media size as unset, matching the per-page default in
		// PdfToPDLCustomPerPageParams.
		mediaWidth = -1.0;
		mediaHeight = -1.0;
		inputtray = "";
		outputbin = "";
        staple = "";
        punch = "";
        n_up = "";
		pjlblock = "";
        duplexMode = SIMPLEX;
		jpgFlateCompression = false;
		
		// Scale factors start at 0.0, and rotate starts at -1 below; these appear to be the unset
		// values for those fields.
		scalex = 0.0;
		scaley = 0.0;
		dx = 0.0;
		dy = 0.0;
		
		rotate = -1;
		
		// Per-page parameters exist only when the page-count constructor is used.
		pageParams = null;
	}
	
	public PdfToPDLAdvancedParams(int numPages) {
		this();
		// numPages sizes every per-page array; a negative count throws NegativeArraySizeException.
		pageParams = new PdfToPDLCustomPerPageParams(numPages);
	}
}
