/*
 * Pulls a user name and password out of an HTTP Basic Authorization header and answers a failed
 * login with a 401 that carries a Basic challenge for the configured realm. It never checks the
 * password itself: the caller looks the user up, authenticates with the returned password, and
 * calls reject on failure.
 */
package oracle.security.jazn.oc4j;

import com.evermind.server.http.HttpAuthenticator;
import com.evermind.util.Base64Utils;

import java.io.IOException;
import java.net.PasswordAuthentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNWebAppConfig;
import oracle.security.jazn.util.Env;

/**
 * HTTP Basic authentication (RFC 2617): the name and password of the
 * Authorization header.
 */
public class BasicAuthenticator implements HttpAuthenticator
{
    private String _realmName;

    /**
     * Only the realm name is kept; it is the realm that reject quotes in the challenge.
     */
    public BasicAuthenticator(JAZNConfig jc, JAZNWebAppConfig webCfg, String realmName)
    {
        _realmName = realmName;
    }

    public String getAuthType()
    {
        return "BASIC";
    }

    /**
     * Null when the header is missing, not Basic, not Base64 or has no ':'.
     */
    public PasswordAuthentication getAuthentication(HttpServletRequest req)
    {
        // Clearing this thread's auth status first keeps a mark left by an earlier request on the
        // same thread from letting a GenericUser authenticate.
        JAZNUserManager.putThrAttr(Env.AUTH_STATUS, null);
        String auth = req.getHeader("Authorization");
        // The prefix test ignores case and covers six characters, including the space.
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6))
            return null;

        String idpass;
        try {
            // Any failure while decoding or converting the bytes returns null instead of
            // propagating.
            idpass = new String(Base64Utils.decode(auth.substring(6).trim().toCharArray()),
                                "UTF-8");
        } catch (Exception e) {
            return null;
        }

        // The first ':' ends the name; later ones belong to the password.
        int i = idpass.indexOf(':');
        if (i == -1)
            return null;
        // Example: a decoded value of bob:a:b gives the name bob and the password a:b.
        return new PasswordAuthentication(idpass.substring(0, i),
                                          idpass.substring(i + 1).toCharArray());
    }

    public void reject(HttpServletRequest req, HttpServletResponse resp)
        throws IOException
    {
        resp.setHeader("WWW-Authenticate", "Basic realm=\"" + _realmName + "\"");
        resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }
}
