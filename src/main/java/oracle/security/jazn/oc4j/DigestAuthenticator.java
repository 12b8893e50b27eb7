/*
 * Runs an HTTP Digest login. reject makes a random 16-byte nonce, records it in a set shared by
 * every instance and sends a 401 challenge. getAuthentication parses the client's Authorization
 * parameters, accepts only qop auth with a nonce from that set, and recomputes the MD5 response
 * from the realm user's stored credentials. On a match the stored credentials come back as the
 * password, so the caller's authenticate check can pass.
 */
package oracle.security.jazn.oc4j;

import com.evermind.server.http.HttpAuthenticator;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNWebAppConfig;
import oracle.security.jazn.realm.RealmUser;
import oracle.security.jazn.util.Dbg;
import oracle.security.jazn.util.Env;
import oracle.security.jazn.util.SecureRandom;

/**
 * HTTP Digest authentication (RFC 2617, MD5, qop auth) against the
 * credentials of the realm users.
 */
public class DigestAuthenticator implements HttpAuthenticator
{
    /**
     * Shared by every instance; reject draws the nonce bytes from it.
     */
    private static SecureRandom s_random = new SecureRandom();

    // the nonces that reject issued, seen by every instance
    private static Set s_nonces = Collections.synchronizedSet(new HashSet());

    // name=value or name="value" of the Authorization header
    private static final Pattern PARAM =
        Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))");

    private RealmUserManager _userMgr;
    private String _realmName;

    public DigestAuthenticator(RealmUserManager mgr, JAZNConfig jc,
                               JAZNWebAppConfig webCfg, String realmName)
    {
        _userMgr = mgr;
        _realmName = realmName;
    }

    public String getAuthType()
    {
        return "DIGEST";
    }

    /**
     * HexFormat.of() gives lowercase hex, and the client's response is compared with equals, so a
     * response in uppercase hex never matches.
     */
    private static String md5(String s) throws Exception
    {
        return HexFormat.of().formatHex(
            MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
    }

    /**
     * The user and its credentials when the nonce was issued by reject and the response matches
     * MD5(MD5(user:realm:password):nonce:nc:cnonce:auth:MD5(method:uri)),
     * else null.
     */
    public PasswordAuthentication getAuthentication(HttpServletRequest req)
    {
        // The thread's auth status is cleared first, as in the other authenticators, so no mark
        // from an earlier request survives.
        JAZNUserManager.putThrAttr(Env.AUTH_STATUS, null);
        String auth = req.getHeader("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Digest ", 0, 7))
            return null;

        HashMap p = new HashMap();
        Matcher m = PARAM.matcher(auth.substring(7));
        // Names are lowercased and values are not; a quoted value comes from the second group and
        // a bare one from the third. A repeated name keeps its last value.
        while (m.find())
            p.put(m.group(1).toLowerCase(), (m.group(2) != null) ? m.group(2) : m.group(3));

        String name = (String) p.get("username");
        // The nonce must be one that reject issued; a missing nonce is null and fails the contains
        // test.
        if (name == null || !"auth".equals(p.get("qop")) || !s_nonces.contains(p.get("nonce")))
            return null;

        RealmUser user = _userMgr.getRealmUser(name);
        if (user == null || user.getCredentials() == null)
            return null;

        try {
            // Example: for user bob, realm R and stored credentials pw, HA1 is the MD5 of
            // bob:R:pw.
            String ha1 = md5(name + ":" + _realmName + ":" + user.getCredentials());
            // The uri comes from the header parameter, not from the request's own URI.
            String ha2 = md5(req.getMethod() + ":" + p.get("uri"));
            // A missing nc or cnonce is concatenated as the text null, which changes the expected
            // hash.
            String expected = md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" +
                                  p.get("cnonce") + ":auth:" + ha2);
            if (!expected.equals(p.get("response")))
                return null;
        } catch (Exception e) {
            if (Dbg.LOG) e.printStackTrace();
            return null;
        }
        // Returns the stored credentials rather than anything the client sent.
        return new PasswordAuthentication(name, user.getCredentials().toCharArray());
    }

    public void reject(HttpServletRequest req, HttpServletResponse resp)
        throws IOException
    {
        byte[] nonce = new byte[16];
        s_random.nextBytes(nonce);
        // 16 random bytes become 32 hex characters; the same string is recorded and sent in the
        // challenge.
        String hex = HexFormat.of().formatHex(nonce);
        s_nonces.add(hex);

        resp.setHeader("WWW-Authenticate", "Digest realm=\"" + _realmName +
                       "\", qop=\"auth\", nonce=\"" + hex + "\"");
        resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }
}
