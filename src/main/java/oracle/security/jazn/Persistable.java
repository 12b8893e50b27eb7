package oracle.security.jazn;

/**
 * An object whose state can be saved to its repository.
 */
public interface Persistable
{
    /**
     * Persists or marks dirty, depending on the persistence mode.
     */
    public void conditionalPersist() throws JAZNException;

    /**
     * Persists regardless of the persistence mode.
     */
    public void persist() throws JAZNException;
}
