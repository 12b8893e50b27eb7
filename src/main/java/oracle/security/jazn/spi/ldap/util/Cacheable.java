package oracle.security.jazn.spi.ldap.util;

/**
 * An object that CacheMap can hold and expire.
 */
public interface Cacheable
{
    public Object getObject();

    public boolean expired();
}
