package oracle.security.jazn.oc4j;

import com.evermind.server.http.HttpAuthenticator;

import java.io.IOException;
import java.net.PasswordAuthentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNWebAppConfig;
import oracle.security.jazn.util.Env;

/**
 * Single sign-on: the SSO front end has logged the user in and set the
 * remote user of the request.
 */
public class WebSSOAuthenticator implements HttpAuthenticator
{
    public WebSSOAuthenticator(JAZNConfig jc, JAZNWebAppConfig webCfg)
    {
    }

    public String getAuthType()
    {
        return "SSO";
    }

    /**
     * The remote user, with this thread marked authenticated so that the
     * user's next authenticate() passes; null when there is none. The mark
     * of an earlier request is cleared first.
     */
    public PasswordAuthentication getAuthentication(HttpServletRequest req)
    {
        JAZNUserManager.putThrAttr(Env.AUTH_STATUS, null);
        String user = req.getRemoteUser();
        if (user == null)
            return null;

        JAZNUserManager.putThrAttr(Env.AUTH_STATUS, Env.AUTH_STATUS_AUTHENTICATED);
        return new PasswordAuthentication(user, new char[0]);
    }

    /**
     * The 401 goes through a JAZNServletResponse, which sends the SSO
     * front end its 499.
     */
    public void reject(HttpServletRequest req, HttpServletResponse resp)
        throws IOException
    {
        new JAZNServletResponse(req, resp).sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }
}
