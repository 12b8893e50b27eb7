/*
 * Runs JAZNUserManager against one in-memory directory that start creates before the tests and
 * stop shuts down after them, shared through the static td. One test turns on session caching and
 * checks that the delegate becomes a CachingRealmUserManager that builds a user from single
 * sign-on request headers and returns the same object on a repeat request. The other test checks
 * password login, group membership and the BASIC challenge the manager sends.
 */
package oracle.security.jazn.oc4j;

import static org.junit.Assert.*;

import com.evermind.security.User;
import oracle.security.jazn.JAZNWebAppConfig;
import oracle.security.jazn.spi.ldap.TestDirectory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class LDAPRealmTest
{
    static TestDirectory td;

    @BeforeClass
    public static void start() throws Exception
    {
        td = new TestDirectory();
    }

    @AfterClass
    public static void stop()
    {
        td.close();
    }

    @Test
    public void ssoHeadersCachedInSession() throws Exception
    {
        JAZNUserManager m = new JAZNUserManager(td.config("ldap.cache.session.enable", "true"));
        assertEquals(CachingRealmUserManager.class, m.getDelegate().getClass());
        MockHttpServletRequest r = new MockHttpServletRequest();
        r.addHeader("OSSO-USER-DN", "uid=jdoe,cn=Users,o=acme,cn=Realms,cn=OracleContext");
        r.addHeader("OSSO-SUBSCRIBER", "ACME");
        r.addHeader("OSSO-SUBSCRIBER-DN", "o=acme,cn=Realms,cn=OracleContext");
        r.addHeader("OSSO-USER-GUID", "4711");
        User u = m.getUser(r, "jdoe");
        assertTrue(u.authenticate("jdoe-pw"));
        // assertSame, not assertEquals: a second lookup with the same headers must return the
        // cached instance itself, not an equal new user.
        assertSame(u, m.getUser(r, "jdoe"));
        // A request with none of the single sign-on headers must still find a user by name alone.
        assertEquals("asmith", m.getUser(new MockHttpServletRequest(), "asmith").getName());
    }

    @Test
    public void loginAndMembership() throws Exception
    {
        JAZNUserManager m = new JAZNUserManager(td.config());
        User jdoe = m.getUser("jdoe"), asmith = m.getUser("asmith");
        assertTrue(jdoe.authenticate("jdoe-pw"));
        // Another user's password must fail, so authenticate checks against this user's own
        // credential.
        assertFalse(jdoe.authenticate("asmith-pw"));
        assertTrue(jdoe.isMemberOf(m.getGroup("staff")));
        assertFalse(jdoe.isMemberOf(m.getGroup("admins")));
        assertTrue(asmith.isMemberOf(m.getGroup("staff")));

        MockHttpServletResponse resp = new MockHttpServletResponse();
        // reject writes its challenge into resp, and the header must carry the realm named by the
        // directory config.
        m.getHttpAuthenticator(new JAZNWebAppConfig("BASIC")).reject(new MockHttpServletRequest(), resp);
        assertEquals("Basic realm=\"acme\"", resp.getHeader("WWW-Authenticate"));
    }
}
