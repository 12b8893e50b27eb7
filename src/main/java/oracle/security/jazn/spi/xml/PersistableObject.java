package oracle.security.jazn.spi.xml;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNException;
import oracle.security.jazn.Persistable;
import oracle.security.jazn.spi.JAZNProvider;

/**
 * A base class for XML policy data components that are persistable.
 * Persistence is delegated to the JAZNProvider of the associated
 * JAZNConfig.
 *
 * @see oracle.security.jazn.Persistable
 * @see oracle.security.jazn.JAZNConfig
 */
public class PersistableObject implements Persistable {

    // JAZNConfig environment.
    protected JAZNConfig _config;


    /**
     * Creates a new PersistableObject, with the JAZNConfig object
     * specified.
     *
     * @param config the JAZNConfig object to associate with this
     *        JAZNProvider. If this parameter is null, then this method
     *        defaults to <code>JAZNConfig.getJAZNConfig()</code>
     */
    PersistableObject(JAZNConfig config) {
        // A null config falls back to the global JAZNConfig.
        if (config == null) {
            _config = JAZNConfig.getJAZNConfig();
        } else {
            _config = config;
        }
    }


    /**
     * Returns the JAZNConfig object associated with this 
     * PersistableObject.
     *
     * @return the JAZNConfig
     */    
    public JAZNConfig getJAZNConfig() {
        return _config;
    }


    /**
     * Returns the JAZNProvider object associated with this
     * PersistableObject.
     *
     * @return the JAZNProvider
     */
    public JAZNProvider getJAZNProvider() {
        // The dirty bit and persistence live on the provider, so all PersistableObjects sharing a
        // config share one dirty state. The synchronized methods here lock only this object, not
        // the provider.
        return getJAZNConfig().getJAZNProvider();
    }


    /**
     * Sets the dirty bit on the provider's internal state, marking it as
     * requiring persistence.
     */
    public synchronized void setDirtyBit() {
        getJAZNProvider().setDirtyBit();
    }


    /**
     * Sets the current value of the dirty bit on the provider's
     * internal state.
     *
     * @see #isDirty
     */
    public synchronized void setDirtyBit(boolean dirty) {
        getJAZNProvider().setDirtyBit(dirty);
    }


    /**
     * Fetches the current value of the dirty bit for this JAZNProvider.
     *
     * @see #setDirtyBit(boolean)
     */
    public synchronized boolean isDirty() {
        return getJAZNProvider().isDirty();
    }


    /**
     * Returns the persistence mode of the JAZNConfig used to
     * instantiate this PersistableObject.
     *
     * @return the persistence mode.
     */
    public synchronized int getPersistenceMode() {
        return getJAZNConfig().getPersistenceMode();
    }


    /**
     * Decides, based on the persistence mode either persists this
     * PersistableObject or updates the internal state rendering it
     * dirty.
     *
     * @exception JAZNException if persistence fails
     * @see #getPersistenceMode
     * @see Persistable
     */
    public synchronized void conditionalPersist()
        throws JAZNException {
        // Persistence mode 2 writes through to the provider on every change. Any other mode only
        // marks the provider dirty and leaves saving to a later persist call.
        if (getPersistenceMode() == 2) {
            persist();
        } else {
            setDirtyBit();
        }
    }


    /**
     * Persists via the provider, regardless of the persistence mode.
     *
     * @exception JAZNException if persistence fails
     * @see #conditionalPersist
     * @see #getPersistenceMode
     * @see Persistable
     */
    public synchronized void persist() throws JAZNException {
        // Nothing about this object is passed on, so what gets saved is decided by the provider
        // alone.
        getJAZNProvider().persist();
    }
}
