package oracle.security.jazn.util;

/**
 * An object that keeps a copy of data held elsewhere and can be brought up to date.
 */
public interface Synchronizable
{
    public boolean isUpdated();

    public void update() throws InstantiationException;

    public void invalidate();
}
