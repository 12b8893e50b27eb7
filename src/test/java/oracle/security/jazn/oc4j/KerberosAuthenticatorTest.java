/*
 * Starts the Kerberos server once, points the JDK's Kerberos and JAAS at the files it writes, and
 * builds one manager whose auth.method is WINDOWS_KERBEROS_AUTH. Each test drives
 * getAuthentication and reject on mock requests. The tests check a real SPNEGO token, the Basic
 * and NTLM fallbacks for other clients, a fallback switch turned off by reflection, and the
 * rejection statuses and challenges.
 */
package oracle.security.jazn.oc4j;

import static org.junit.Assert.*;

import com.evermind.security.User;
import com.evermind.server.http.HttpAuthenticator;

import java.io.File;
import java.lang.reflect.Field;
import java.net.PasswordAuthentication;
import java.util.Arrays;
import java.util.Base64;

import kdc.KdcLauncher;
import oracle.security.jazn.spi.ldap.TestDirectory;
import oracle.security.jazn.util.Env;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Windows Kerberos (SPNEGO) login through JAZNUserManager, with the KDC stand-in and the LDAP
 * stand-in in process. The authenticator keeps its settings in statics, so one setup serves all.
 */
public class KerberosAuthenticatorTest
{
    /**
     * The class rule keeps the folder for all tests of the class and deletes it afterwards.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static JAZNUserManager um;
    static HttpAuthenticator auth;

    @BeforeClass
    public static void start() throws Exception
    {
        File dir = tmp.newFolder();
        KdcLauncher.start(dir, 0);
        // These JVM-wide settings must be in place before the manager or any GSS call reads them.
        // With subject credentials not required, GSS logs in through jaas.conf itself.
        System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getPath());
        System.setProperty("java.security.auth.login.config", new File(dir, "jaas.conf").getPath());
        System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
        um = new JAZNUserManager(new TestDirectory().config("auth.method", "WINDOWS_KERBEROS_AUTH",
            "kerberos.service.name", "HTTP@localhost", "windows.domain.separator", "/"));
        // A null web app config leaves the method to the auth.method property.
        auth = um.getHttpAuthenticator(null);
    }

    // a request from IE 6 on Windows XP, with this Authorization header unless null
    static MockHttpServletRequest ie(String authz)
    {
        MockHttpServletRequest req = new MockHttpServletRequest();
        // The Windows browser agent puts the request on the Kerberos path; the other-browser
        // request in fallbacks does not.
        req.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)");
        if (authz != null)
            req.addHeader("Authorization", authz);
        return req;
    }

    static String b64(byte[] b)
    {
        return Base64.getEncoder().encodeToString(b);
    }

    static String login(MockHttpServletRequest req)
    {
        PasswordAuthentication pa = auth.getAuthentication(req);
        // Null means the authenticator refused the request.
        return pa == null ? null : pa.getUserName();
    }

    static MockHttpServletResponse reject(MockHttpServletRequest req) throws Exception
    {
        MockHttpServletResponse res = new MockHttpServletResponse();
        auth.reject(req, res);
        return res;
    }

    @Test
    public void kerberosTicketLogsInTheDirectoryUser() throws Exception
    {
        // jdoe's ticket for HTTP@localhost (the JDK logs in by jaas.conf's initiate entry), its
        // Kerberos token wrapped in a NegTokenInit by the JDK's SPNEGO mechanism
        GSSManager m = GSSManager.getInstance();
        // The OID selects the SPNEGO mechanism, and initSecContext with empty input yields the
        // first token for the Negotiate header.
        GSSContext c = m.createContext(m.createName("HTTP@localhost", GSSName.NT_HOSTBASED_SERVICE),
            new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
        MockHttpServletRequest req = ie("Negotiate " + b64(c.initSecContext(new byte[0], 0, 0)));
        String name = login(req);
        assertEquals("jdoe", name);
        User user = um.getUser(req, name);
        // As with SSO, the empty-password login succeeds once only.
        assertTrue(user.authenticate(""));
        assertFalse(user.authenticate(""));
    }

    @Test
    public void fallbacks() throws Exception
    {
        MockHttpServletRequest req = new MockHttpServletRequest();
        req.addHeader("User-Agent", "Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Firefox/115.0");
        // A browser that is not on Windows gets the unauthenticated user.
        assertTrue(um.getUser(req, login(req)) instanceof UnauthenticatedUser);

        // The backslash in the Basic user name is rewritten to the configured "/" separator.
        assertEquals("CORP/jdoe", login(ie("Basic " + b64("CORP\\jdoe:jdoe-pw".getBytes()))));
        PasswordAuthentication pa =
            auth.getAuthentication(ie("Basic " + b64("jdoe:gr\u00fc\u00dfe".getBytes("UTF-8"))));
        assertEquals("gr\u00fc\u00dfe", new String(pa.getPassword()));

        // an NTLM token admits the unauthenticated user, then so does every request of its session
        req = ie("Negotiate " + b64("NTLMSSP\0\1\0\0\0\7\202\10\242".getBytes("ISO-8859-1")));
        assertEquals(Env.UNAUTH_USER, login(req));
        MockHttpServletRequest next = ie(null);
        // Sharing the session shows the NTLM admission is remembered there for later requests
        // without an Authorization header.
        next.setSession(req.getSession());
        assertEquals(Env.UNAUTH_USER, login(next));

        // with fallback off, neither the NTLM request nor a later one of its session gets in
        Field fallback = KerberosAuthenticator.class.getDeclaredField("ssoFallback");
        fallback.setAccessible(true);
        fallback.set(null, false);
        try {
            assertNull(login(req));
            // Refusal here is 403, not a new challenge.
            assertEquals(403, reject(req).getStatus());
            next = ie(null);
            next.setSession(req.getSession());
            assertNull(login(next));
        } finally {
            fallback.set(null, true);
        }
    }

    @Test
    public void rejects() throws Exception
    {
        // An unparseable Negotiate token is refused with 403.
        MockHttpServletRequest req = ie("Negotiate " + b64("garbled".getBytes()));
        assertNull(login(req));
        assertEquals(403, reject(req).getStatus());

        req = ie(null);
        assertNull(login(req));
        MockHttpServletResponse res = reject(req);
        assertEquals(401, res.getStatus());
        // With no Authorization header the client gets 401 with two challenges, Negotiate first
        // and then Basic for realm SSO.
        assertEquals(Arrays.asList("Negotiate", "Basic realm=\"SSO\""), res.getHeaders("WWW-Authenticate"));
    }
}
