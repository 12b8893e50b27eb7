package oracle.security.jazn.spi.ldap;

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
 * ldap.password. Each acquire opens a fresh connection and each release closes it, so that a
 * connection the directory dropped is never handed out again: a lost directory shows at once
 * as the CommunicationException that LDAPUtil retries on.
 */
public class DirContextPool
{
    private static HashMap s_pools = new HashMap();

    private JAZNConfig _config;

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
     * Drops the config's pool; the next getPool starts a new one.
     */
    public static synchronized void invalidatePool(JAZNConfig config)
    {
        s_pools.remove(config);
    }

    /**
     * A new connection to the config's ldap.url, with a simple bind as user and password
     * when user is not null.
     */
    static DirContext connect(JAZNConfig config, String user, String password)
        throws NamingException
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, config.getProperty(Env.LDAP_URL));
        if (user != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, user);
            env.put(Context.SECURITY_CREDENTIALS, password);
        }
        return new InitialDirContext(env);
    }

    public DirContext acquireContext() throws NamingException, JAZNException
    {
        return connect(_config, _config.getProperty(Env.LDAP_USER),
                       _config.getProperty(Env.LDAP_PASSWORD));
    }

    public void releaseContext(DirContext ctx)
    {
        try {
            ctx.close();
        } catch (NamingException e) {
            if (Dbg.LOG) e.printStackTrace();
        }
    }
}
