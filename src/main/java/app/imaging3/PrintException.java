/*
 * Checked exception carrying a message and an integer error code; the code is 0 unless a
 * constructor is given one.
 */
package app.imaging3;

public class PrintException extends Exception
{
    private final String message;

    private final int errorCode;

    public PrintException(String message)
    {
        super();
        this.message = message;
        this.errorCode = 0;
    }

    public PrintException(String message, Exception e)
    {
        super(message, e);
        this.message = message;
        this.errorCode = 0;
    }

    public PrintException(String message, int errorCode)
    {
        super();
        this.message = message;
        this.errorCode = errorCode;
    }

    public PrintException(String message, Exception e, int errorCode)
    {
        super(message, e);
        this.message = message;
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return this.errorCode;
    }

    /**
     * The constructors without a cause call super() with no message, so the stored field is
     * returned here to keep the message available.
     */
    @Override
    public String getMessage()
    {
        return this.message;
    }
}
