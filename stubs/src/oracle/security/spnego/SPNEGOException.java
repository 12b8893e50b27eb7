/*
 * Stands in for the vendor SPNEGO library's exception: a Negotiate token that cannot be read.
 */
package oracle.security.spnego;

public class SPNEGOException extends Exception
{
    public SPNEGOException(String msg)
    {
        super(msg);
    }
}
