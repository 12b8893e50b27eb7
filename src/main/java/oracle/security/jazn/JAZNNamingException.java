package oracle.security.jazn;

/**
 * A directory or naming service failure.
 */
public class JAZNNamingException extends JAZNException
{
    public JAZNNamingException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
