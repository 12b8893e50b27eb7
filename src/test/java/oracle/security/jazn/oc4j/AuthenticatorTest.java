/*
 * Tests the HTTP authenticators a JAZNUserManager hands out for an authentication method over the
 * shared test data. It covers the choice of authenticator kind, Basic header decoding and its
 * challenge, Digest challenge and response, and the one-time login mark that SSO leaves. Each
 * authenticator's result is then checked by looking up and authenticating the user through the
 * same manager.
 */
package oracle.security.jazn.oc4j;

import static org.junit.Assert.*;

import java.net.PasswordAuthentication;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.evermind.server.http.HttpAuthenticator;
import oracle.security.jazn.JAZNWebAppConfig;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class AuthenticatorTest
{
    /**
     * Built on first use by auth; JUnit makes a new test object for each test method, so each test
     * gets its own manager and temporary files.
     */
    JAZNUserManager m;

    HttpAuthenticator auth(String method) throws Exception
    {
        if (m == null)
            m = JAZNUserManagerTest.um("", "");
        return m.getHttpAuthenticator(new JAZNWebAppConfig(method));
    }

    /**
     * The method and path are fixed because the Digest helper hashes exactly GET:/app/x.
     */
    static MockHttpServletRequest req(String authorization)
    {
        MockHttpServletRequest r = new MockHttpServletRequest("GET", "/app/x");
        if (authorization != null)
            r.addHeader("Authorization", authorization);
        return r;
    }

    @Test
    public void authenticatorKinds() throws Exception
    {
        assertTrue(auth("SSO") instanceof WebSSOAuthenticator);
        assertTrue(auth("BASIC") instanceof BasicAuthenticator);
        assertTrue(auth("DIGEST") instanceof DigestAuthenticator);
        assertTrue(auth("WINDOWS_KERBEROS_AUTH") instanceof KerberosAuthenticator);
        assertTrue(auth(Custom.class.getName()) instanceof Custom);
        // A null method gives no authenticator, and an unknown name is instantiated as a class, as
        // Custom shows.
        assertNull(auth(null));
    }

    /**
     * Must be public and static with a public JAZNConfig constructor so the manager can build it
     * by reflection.
     */
    public static class Custom extends BasicAuthenticator
    {
        public Custom(oracle.security.jazn.JAZNConfig jc)
        {
            super(jc, null, null);
        }
    }

    @Test
    public void basic() throws Exception
    {
        // Sends alice:secret in Base64; the decoded password must then pass the user's own
        // authenticate, and undecodable Base64 gives null.
        PasswordAuthentication pa = auth("BASIC").getAuthentication(
            req("Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes())));
        assertEquals("alice", pa.getUserName());
        assertTrue(m.getUser(req(null), pa.getUserName()).authenticate(new String(pa.getPassword())));
        assertNull(auth("BASIC").getAuthentication(req("Basic !!notbase64")));

        MockHttpServletResponse resp = new MockHttpServletResponse();
        auth("BASIC").reject(req(null), resp);
        assertEquals(401, resp.getStatus());
        // The realm in the challenge is the configured realm.default, example.com.
        assertEquals("Basic realm=\"example.com\"", resp.getHeader("WWW-Authenticate"));
    }

    static String md5(String s) throws Exception
    {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
    }

    /**
     * Answers a real Digest challenge: HA1 = MD5(user:realm:password), HA2 = MD5(GET:/app/x),
     * response = MD5(HA1:nonce:00000001:0a4f:auth:HA2). When issued is false a fixed made-up nonce
     * replaces the server's, so a correct password must still be refused.
     */
    PasswordAuthentication digest(String user, String password, boolean issued) throws Exception
    {
        MockHttpServletResponse resp = new MockHttpServletResponse();
        auth("DIGEST").reject(req(null), resp);
        assertEquals(401, resp.getStatus());
        // The pattern requires realm, qop and nonce in exactly this order and form; any change to
        // the header shape makes matches fail.
        Matcher c = Pattern.compile("Digest realm=\"(.*)\", qop=\"auth\", nonce=\"(.*)\"")
            .matcher(resp.getHeader("WWW-Authenticate"));
        assertTrue(c.matches());
        String nonce = issued ? c.group(2) : "0123456789abcdef0123456789abcdef";
        String ha1 = md5(user + ":" + c.group(1) + ":" + password), ha2 = md5("GET:/app/x");
        String response = md5(ha1 + ":" + nonce + ":00000001:0a4f:auth:" + ha2);
        return auth("DIGEST").getAuthentication(req("Digest username=\"" + user + "\", realm=\""
            + c.group(1) + "\", nonce=\"" + nonce + "\", uri=\"/app/x\", qop=auth, nc=00000001,"
            + " cnonce=\"0a4f\", response=\"" + response + "\""));
    }

    @Test
    public void digestAnswer() throws Exception
    {
        PasswordAuthentication pa = digest("alice", "secret", true);
        assertEquals("alice", pa.getUserName());
        assertTrue(m.getUser(pa.getUserName()).authenticate(new String(pa.getPassword())));
        // A wrong password and a nonce the server never issued both give null.
        assertNull(digest("alice", "wrong", true));
        assertNull(digest("alice", "secret", false));
    }

    @Test
    public void sso() throws Exception
    {
        MockHttpServletRequest r = req(null);
        r.setRemoteUser("alice");
        assertEquals("alice", auth("SSO").getAuthentication(r).getUserName());
        // The SSO login lets the user authenticate once with an empty password; the second attempt
        // fails, so the mark is used up.
        assertTrue(m.getUser(r, "alice").authenticate(""));
        assertFalse(m.getUser(r, "alice").authenticate(""));

        // the mark of an SSO request whose user is unknown does not log the next request in
        r.setRemoteUser("nobody");
        // An unknown SSO user still gets an authentication object but no user. A following Basic
        // login of alice with a wrong password must fail, showing the leftover mark does not carry
        // over.
        assertNotNull(auth("SSO").getAuthentication(r));
        assertNull(m.getUser(r, "nobody"));
        PasswordAuthentication pa = auth("BASIC").getAuthentication(
            req("Basic " + Base64.getEncoder().encodeToString("alice:wrong".getBytes())));
        assertFalse(m.getUser(pa.getUserName()).authenticate(new String(pa.getPassword())));

        MockHttpServletResponse resp = new MockHttpServletResponse();
        auth("SSO").reject(r, resp);
        // SSO rejection answers with status 499, a message and the Osso-Paranoid header instead of
        // a 401 challenge.
        assertEquals(499, resp.getStatus());
        assertEquals("Oracle SSO", resp.getErrorMessage());
        assertEquals("true", resp.getHeader("Osso-Paranoid"));
    }
}
