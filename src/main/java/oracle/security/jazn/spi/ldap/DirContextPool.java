package oracle.security.jazn.spi.ldap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNException;
import oracle.security.jazn.util.Dbg;
import oracle.security.jazn.util.Env;

/**
 * Directory contexts of one JAZNConfig, connected with its ldap.url, ldap.user and
 * ldap.password. A released context waits for the next acquire; a new one is opened when
 * none waits.
 */
public class DirContextPool
{
    private static HashMap s_pools = new HashMap();

    private JAZNConfig _config;
    private ArrayList _free = new ArrayList();

    private DirContextPool(JAZNConfig config)
    {
        _config = config;
    }

    public static synchronized DirContextPool getPool(JAZNConfig config)
    {
        DirContextPool pool = (DirContextPool) s_pools.get(config);
        if (pool == null) {
            pool = new DirContextPool(config);
            s_pools.put(config, pool);
        }
        return pool;
    }

    /**
     * Closes the waiting contexts of the config's pool and drops it; the next getPool starts
     * a new one.
     */
    public static synchronized void invalidatePool(JAZNConfig config)
    {
        DirContextPool pool = (DirContextPool) s_pools.remove(config);
        if (pool == null)
            return;
        for (int i = 0; i < pool._free.size(); i++) {
            try {
                ((DirContext) pool._free.get(i)).close();
            } catch (NamingException e) {
                if (Dbg.LOG) e.printStackTrace();
            }
        }
    }

    public synchronized DirContext acquireContext() throws NamingException, JAZNException
    {
        if (!_free.isEmpty())
            return (DirContext) _free.remove(_free.size() - 1);

        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, _config.getProperty(Env.LDAP_URL));
        String user = _config.getProperty(Env.LDAP_USER);
        if (user != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, user);
            env.put(Context.SECURITY_CREDENTIALS, _config.getProperty(Env.LDAP_PASSWORD));
        }
        return new InitialDirContext(env);
    }

    public synchronized void releaseContext(DirContext ctx)
    {
        _free.add(ctx);
    }
}
