package oracle.security.jazn;

/**
 * A JAZN component failed to initialize.
 */
public class JAZNInitException extends JAZNRuntimeException
{
    public JAZNInitException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
