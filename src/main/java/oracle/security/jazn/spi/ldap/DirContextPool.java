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

    public DirContext acquireContext() throws NamingException, JAZNException
    {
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

    public void releaseContext(DirContext ctx)
    {
        try {
            ctx.close();
        } catch (NamingException e) {
            if (Dbg.LOG) e.printStackTrace();
        }
    }
}
