package oracle.security.jazn;

/**
 * The checked exception of the JAZN framework.
 */
public class JAZNException extends Exception
{
    public JAZNException(String msg)
    {
        super(msg);
    }

    public JAZNException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
