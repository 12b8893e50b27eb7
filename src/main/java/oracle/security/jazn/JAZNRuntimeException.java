package oracle.security.jazn;

/**
 * The unchecked exception of the JAZN framework.
 */
public class JAZNRuntimeException extends RuntimeException
{
    public JAZNRuntimeException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
