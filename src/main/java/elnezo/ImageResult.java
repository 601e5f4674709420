package elnezo;

import app.imaging.PrinterFamily;

/**
 * Pairs a success flag with a PrinterFamily value that may be present either way.
 */
public class ImageResult
{
    private boolean success;
    private PrinterFamily image;

    /**
     Construct the object with the image and
     the success flag.
     **/
    public ImageResult(boolean success, PrinterFamily image)
    {
        this.success = success;
        this.image = image;
    }


    public PrinterFamily getImage()
    {
        return image;
    }

    public boolean isSuccess()
    {
        return success;
    }
}
