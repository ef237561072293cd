package obbevio;

/**
 * Exception carrying an error code along with its message.
 */

public class ObbeVioException extends Exception
{
    /**
     * The error code is one of the constants below and is returned by ex().
     */
    int value;
    String message;

    public ObbeVioException( int e, String addedmsg )
    {
        super( addedmsg );
        value = e;
        message = addedmsg;
    }

    // Error codes

    public static final int NO_ERROR = 0;
    public static final int BAD_CONSTRUCTOR = 1;
    public static final int BAD_DATA = 2;

    public int ex() { return value; }
    public String message() { return message; }
}
