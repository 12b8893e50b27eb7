/*
 * Authenticates HTTP requests through SPNEGO/Kerberos, with an optional fallback to Basic
 * credentials or to a placeholder unauthenticated user. The first successful constructor call sets
 * the static GSS credential, fallback flag and domain separator that all instances share. For each
 * request, getAuthentication either returns credentials named by the directory nickname mapped
 * from the Kerberos principal, or returns null after leaving flags in the HTTP session. reject
 * then reads those flags to choose a 500, a 403 or a 401 challenge. Multi-leg negotiation keeps
 * the partly built GSS context and the next challenge token in the session between requests.
 */
package oracle.security.jazn.oc4j;

import com.evermind.server.http.HttpAuthenticator;
import com.evermind.util.Base64Utils;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.ldap.util.Util;
import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNException;
import oracle.security.jazn.spi.ldap.LDAPRealmManager;
import oracle.security.jazn.spi.ldap.LDAPRealmUser;
import oracle.security.jazn.spi.ldap.SubRealm;
import oracle.security.jazn.util.DbgWriter;
import oracle.security.jazn.util.Env;
import oracle.security.jazn.util.Misc;
import oracle.security.spnego.HttpSPNEGO;
import oracle.security.spnego.SPNEGOException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class KerberosAuthenticator implements HttpAuthenticator
{
    // Set once the shared GSS state has been set up
    private static boolean initiated = false;

    static final String  spnegoOID = "1.3.6.1.5.5.2";
    
    // String constants
    public static final String KERBE_DUMMY_USER     = "{{UNAUTH_USER}}";
    public static final String SSO_KERBE_AUTH_METHOD = "KERBEROS";
    public static final String NTLM_AUTH_METHOD      = "NTLM";
    public static final String SSO_REALM             = "SSO";
    
    /**
     * These are session attribute names. The GSS context and the incomplete token carry
     * negotiation state from one leg to the next. The AuthFailed, NoFallbackReqd and
     * NTLMWorkaround flags tell reject, or a later call, how to answer, and nothing in this class
     * removes them once set.
     */
    private static final String GSS_CONTEXT = "GSSContext";
    private static final String SP_INCOMPLETE_TOKEN = "SPNEGOIncompleteToken";
    private static final String AUTH_FAILED = "AuthFailed";
    private static final String AUTH_FAILED_TRUE = "true";
    private static final String NO_FALLBACK_REQD = "NoFallbackReqd";
    private static final String NO_FALLBACK_REQD_TRUE = "true";
    private static final String NTLM_UNAUTH_REQ = "NTLMWorkaround";
    private static final String NTLM_UNAUTH_REQ_TRUE = "true";
    private static GSSManager gssmgr = null;
    /**
     * This is the default replacement for a backslash in Basic user names, used when no separator
     * is configured.
     */
    private static final String REPLACE_DOMAIN_SEPARATOR_CHAR = "$";
    private static final String DOMAIN_SEPARATOR_CHAR = "\\";

    // Identity type used to look up the Kerberos principal for user mapping.
    public static final int WINDOWS_KERBE_USER = Util.IDTYPE_KERB_PRINCIPAL;

    /**
     * This is set only on the instance whose constructor performs the one-time setup; gsscred is
     * static and used by every instance.
     */
    GSSName gssname;
    private static GSSCredential gsscred;
    private String httpServiceName = null;
    private static String domainSeparatorChar = null;
    /**
     * This is static and set once during setup. It starts as true, so fallback stays on if setup
     * never completes.
     */
    private static boolean ssoFallback = true;

    JAZNConfig jaznConfig = null;
    private static LDAPRealmManager realmMgr = null;
    /**
     * The first lookup in getAuthentication that returns a value caches it here, and all threads
     * share it.
     */
    private static String USER_NICKNAME_ATTR = null;

    private static ResourceBundle _errMsg = Misc.getResourceBundle();

    /**
     * Use this library in server side application to authenticate Kerberos users.
     */

    public KerberosAuthenticator(String ssoFallbackFlag, String HTTPservicename, String domainsep,
                                    JAZNConfig jc)
    {
        // Setup runs only while no earlier construction has succeeded. A failure is printed and
        // leaves initiated false, so the next construction tries again, and until then reject
        // answers 500.
        if (!initiated)
        {
            try
            {
                Oid kerberosOid = new Oid("1.2.840.113554.1.2.2");
                gssmgr = GSSManager.getInstance();
                httpServiceName = HTTPservicename;
                // Only the first character of the separator is used later, in
                // getBasicAuthentication.
                if ( (domainsep == null) || (domainsep.equals("")))
                {
                    KerberosAuthenticator.domainSeparatorChar = REPLACE_DOMAIN_SEPARATOR_CHAR;
                }
                else
                    KerberosAuthenticator.domainSeparatorChar = domainsep;
                // Only the exact string "false" turns fallback off; null, empty, "False" or any
                // other value keeps it on.
                if ( (ssoFallbackFlag == null) || (ssoFallbackFlag.equals("")))
                {
                    KerberosAuthenticator.ssoFallback = true;
                }
                else
                {
                    if(ssoFallbackFlag.equals("false"))
                        KerberosAuthenticator.ssoFallback = false;
                    else
                        KerberosAuthenticator.ssoFallback = true;
                }
                
                // Creates a host-based service name for the configured service under the given
                // mechanism, exports it and re-imports it as an export-format name. It then
                // acquires accept-only credentials for that name, and every context created in
                // gssAuthenticate uses them.
                byte name[] =
                    gssmgr.createName(httpServiceName, GSSName.NT_HOSTBASED_SERVICE, kerberosOid).export();
                gssname = gssmgr.createName(name, GSSName.NT_EXPORT_NAME);
                System.out.println("Getting creds for " + gssname.toString() + "...");
                gsscred = gssmgr.createCredential(gssname, GSSCredential.DEFAULT_LIFETIME,
                        kerberosOid, GSSCredential.ACCEPT_ONLY);
                System.out.println("Getting creds for " + gssname.toString() + " done");

                this.jaznConfig = jc;
                // The cast requires the configured realm manager to be an LDAP one. Otherwise the
                // ClassCastException is caught below and setup stays incomplete.
                realmMgr = (LDAPRealmManager)this.jaznConfig.getRealmManager();
            
                // set the flag so that it does not return already initiated message
                initiated = true;
            }
            catch(GSSException ge)
            {
                System.out.println("KerberosAuthenticator: GSSException raised in constructor - " + ge.getMessage());
                ge.printStackTrace();
                System.out.println("KerberosAuthenticator: Please check the error messages and fix it. Restart OC4J (OC4J_SECURITY instance) server");
                System.out.println("KerberosAuthenticator: Possible errors may be: HTTP service name in jazn-data.xml is wrong or KDC is down");
            }
            catch(Exception e)
            {
                System.out.println("KerberosAuthenticator: Exception raised in constructor: " + e.getMessage());
                e.printStackTrace();
                System.out.println("KerberosAuthenticator: Please check the error messages and fix it. Restart OC4J server");
            }
        }
    }

   
    public String getAuthType()
    {
        return "WINDOWS-KERBEROS-AUTH";
    }

    public PasswordAuthentication getAuthentication(HttpServletRequest req)
    {
        // The per-thread map outlives the request, so the status is cleared first; only a
        // successful directory mapping further down sets it to authenticated.
        JAZNUserManager.putThrAttr(Env.AUTH_STATUS, null);
        HttpSession sess = req.getSession(true);

        /* check for unauth user flag */
        String unauthUserFlag = (String) sess.getAttribute(NTLM_UNAUTH_REQ);
        // Once NTLM was seen in this session, every later request is admitted as the dummy user
        // with no further negotiation, as long as fallback is on.
        if (ssoFallback && unauthUserFlag != null && unauthUserFlag.equals(NTLM_UNAUTH_REQ_TRUE))
        {
            char[] passwd = new char[0];
            return new PasswordAuthentication(KERBE_DUMMY_USER, passwd);
        }

        /* check whether browser supports Kerberos */
        if (! kerberosEnabledBrowser(req))
        {
            /* change it for non-kerberos browser */
            if (!ssoFallback)
            {
                // Without fallback, a browser that does not qualify gets null plus this flag,
                // which makes reject send 403 instead of a Negotiate challenge.
                sess.setAttribute(NO_FALLBACK_REQD, NO_FALLBACK_REQD_TRUE);
                return null;
            }
            else
            {
                char [] passwd = new char[0];
                return new PasswordAuthentication(KERBE_DUMMY_USER, passwd);
            }
        }

        // With no Authorization header, returning null lets reject send the 401 challenge.
        String clientToken = req.getHeader("Authorization");
        if (clientToken == null)
            return null;

        // token can be Negotiate or Basic
        // get Authorization header and decide
        String authType = (clientToken.indexOf(' ') < 0) ? clientToken :
            clientToken.substring(0, clientToken.indexOf(' '));

        // The scheme is the text before the first space; for example, "Basic abc=" gives "Basic".
        // With fallback on, Basic goes to getBasicAuthentication. Without it, every scheme, Basic
        // included, is passed to the SPNEGO decoder.
        if( ssoFallback && authType.equalsIgnoreCase("Basic") )
        {
            return getBasicAuthentication(req);
        }

        try
        {
            // SPNEGO KERBEROS authentication
            String cprinc = gssAuthenticate(sess, clientToken);
            // Null here means the context needs another leg or produced no token. No failure flag
            // is set, so reject answers 401, with the stored continuation token if there is one.
            if(cprinc==null)
                return null;
            else if(cprinc.equals(KERBE_DUMMY_USER))
            {
                // gssAuthenticate returns the dummy user when the client started NTLM.
                if(ssoFallback)
                {
                    char [] passwd = new char[0];
                    return new PasswordAuthentication(KERBE_DUMMY_USER, passwd);
                }
                else
                {
                    sess.setAttribute(NO_FALLBACK_REQD, NO_FALLBACK_REQD_TRUE);
                    return null;
                }
 
            }

            // now get the mapped OID user name
            LDAPRealmUser ldapUser = null;
            try
            {
                // Looks up the directory user for the Kerberos principal in the default subscriber
                // realm and returns that user's nickname attribute value as the login name.
                SubRealm usmgr = (SubRealm)realmMgr.getDefaultSubscriberRealm().getUserManager();
                // The attribute name is looked up once and kept in a static field; if the lookup
                // gives null, it is tried again on the next request.
                if (USER_NICKNAME_ATTR == null)
                    USER_NICKNAME_ATTR = usmgr.getUserNamingAttribute("orclcommonnicknameattribute");
                if (USER_NICKNAME_ATTR == null)
                {
                    DbgWriter dbg = DbgWriter.getDbgWriter();
                    dbg.writeln("User nickname attribute value returned null");
                }
                String [] attrId = new String[1] ;
                attrId[0] = USER_NICKNAME_ATTR;
                ldapUser = (LDAPRealmUser)usmgr.getUser(cprinc, WINDOWS_KERBE_USER, attrId);
                String [] attrVal = ldapUser.getProperties(USER_NICKNAME_ATTR);
                // A missing or empty first value counts as a mapping failure and sets AuthFailed,
                // so reject answers 403.
                if(attrVal==null || attrVal[0].equals(""))
                {
                    sess.setAttribute(AUTH_FAILED, AUTH_FAILED_TRUE);
                    System.out.println("Value for user mapping attribute , "+USER_NICKNAME_ATTR+" not found in OID for kerberos user: "+cprinc);
                    return null;
                }
                // Put delegation status as authenticated
                JAZNUserManager.putThrAttr(Env.AUTH_STATUS, Env.AUTH_STATUS_AUTHENTICATED);
                char [] passwd = new char[0];
                return new PasswordAuthentication(attrVal[0], passwd);

            }
            catch(JAZNException je)
            {
                System.out.println("Error while getting user attributes from OID for the kerberos user: "+cprinc);
                je.printStackTrace();
                sess.setAttribute(AUTH_FAILED, AUTH_FAILED_TRUE);
                return null;
            }
            catch(Exception e)
            {
                System.out.println("Error while getting user attributes from OID for the kerberos user: "+cprinc);
                e.printStackTrace();
                sess.setAttribute(AUTH_FAILED, AUTH_FAILED_TRUE);
                return null;
            }
        }
        catch(GSSException ge)
        {
            // Each negotiation failure sets AuthFailed, so from then on reject answers 403 for
            // this session.
            System.out.println("GSSException raised: "+ge.getMessage());
            ge.printStackTrace();
            sess.setAttribute(AUTH_FAILED, AUTH_FAILED_TRUE);
            return null;
        }
        catch(SPNEGOException spe)
        {
            System.out.println("SPNEGOException raised: "+spe.getMessage());
            spe.printStackTrace();
            sess.setAttribute(AUTH_FAILED, AUTH_FAILED_TRUE);
            return null;
        }
        catch(IOException io)
        {
            System.out.println("IOException raised: "+io.getMessage());
            io.printStackTrace();
            sess.setAttribute(AUTH_FAILED, AUTH_FAILED_TRUE);
            return null;
        }
    }

    public void reject(HttpServletRequest req, HttpServletResponse resp)
        throws IOException
    {
        // A failed constructor setup is reported as 500 before any session is examined.
        if (! initiated)
        {
            System.out.println("KerberosAuthenticator: KerberosAuthenticator object not initialized properly");
            System.out.println("KerberosAuthenticator: Check the opmn log file and restart OC4J server");
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, _errMsg.getString("Internal Server Error. Please contact your administrator."));
            return;
        }

        // getSession(false) does not create a session just to reject the request. With no session,
        // the only answer is the plain Negotiate challenge.
        HttpSession sess = req.getSession(false);
        String sp_token = null;

        // The no-fallback flag is checked before AuthFailed, so a session with both flags gets the
        // browser-support message.
        if (sess != null)
        {
            String no_fb_req = (String) sess.getAttribute(NO_FALLBACK_REQD);
            if (no_fb_req != null && no_fb_req.equals(NO_FALLBACK_REQD_TRUE))
            {
                resp.sendError(HttpServletResponse.SC_FORBIDDEN, _errMsg.getString("Your browser does not support the windows kerberos authentication or not configured properly. Please contact your administrator."));
                return;
            }

            String auth_failed = (String) sess.getAttribute(AUTH_FAILED);
            if (auth_failed != null && auth_failed.equals(AUTH_FAILED_TRUE))
            {
                resp.sendError(HttpServletResponse.SC_FORBIDDEN, _errMsg.getString("Windows Native Authentication Failed. Please contact your administrator."));
                return;
            }

            sp_token = (String) sess.getAttribute(SP_INCOMPLETE_TOKEN);
        }

        // A stored continuation token is sent instead of the bare Negotiate challenge, so the
        // client can continue the same context. With fallback, a Basic challenge is offered
        // alongside it.
        if(sp_token != null)
        {
            resp.addHeader("WWW-Authenticate", sp_token);
            if(ssoFallback)
                resp.addHeader("WWW-Authenticate", "Basic realm=\""+SSO_REALM+"\"");
        }
        else
        {
            resp.addHeader("WWW-Authenticate", "Negotiate");
            if(ssoFallback)
                resp.addHeader("WWW-Authenticate", "Basic realm=\""+SSO_REALM+"\"");
        }
        resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }

    private String gssAuthenticate(HttpSession sess, String clientToken)
        throws IOException, GSSException, SPNEGOException
    {
        // Each call builds a new decoder; only the GSS context survives from one leg to the next.
        HttpSPNEGO spneg = new HttpSPNEGO();

        spneg.initiate();
        int response_stat = spneg.decodeRequest(clientToken);

        // add a handle to workaround NTLM authentication
        switch(response_stat)
        {
            // Only status 2 gets its own case; every other status goes on to context handling with
            // the decoded mechanism token.
            case 2:
                // NTLM authentication has been initiated
                // set NTLM_UNAUTH_REQ so that next time authentication will not be initiated
                sess.setAttribute(NTLM_UNAUTH_REQ, NTLM_UNAUTH_REQ_TRUE);
                // send the user as "unauth_user"
                return KERBE_DUMMY_USER;
        }

        GSSContext gssctxt = null;
        byte clientReqMechToken[] = null;
        byte outToken[] = null;

        // A context still waiting for the client's next leg is kept in the session.
        gssctxt = (GSSContext) sess.getAttribute(GSS_CONTEXT);
        // The context is removed before use, so a leg that throws or completes leaves no stale
        // context behind. It is stored again only when another leg is needed.
        sess.removeAttribute(GSS_CONTEXT);
        if (gssctxt == null)
            gssctxt = gssmgr.createContext(gsscred);
        clientReqMechToken = spneg.getReqMechToken();
        try
        {
            // On failure the context is disposed before the exception is rethrown, and
            // getAuthentication then sets AuthFailed.
            outToken = gssctxt.acceptSecContext(clientReqMechToken, 0, clientReqMechToken.length);
        }
        catch (GSSException ge)
        {
            gssctxt.dispose();
            throw ge;
        }
        // If the context is established, this returns the client's principal name. If not and
        // there is an output token, it stores the encoded continuation and the context for the
        // next request. Otherwise it disposes the context. The last two cases return null.
        if(gssctxt.isEstablished())
        {
            String srcname = gssctxt.getSrcName().toString();
            gssctxt.dispose();
            return srcname;
        }
        else if( outToken != null)
        {
            // continue more than one pass
            sess.setAttribute(SP_INCOMPLETE_TOKEN, spneg.encodeResponse(1, outToken, null));
            sess.setAttribute(GSS_CONTEXT, gssctxt);
        }
        else
        {
            spneg.encodeResponse(2, null, null);
            gssctxt.dispose();
        }

        // return null - first pass
        return null;
    }

    // returns true if browser is a kerberos supported one
    public boolean kerberosEnabledBrowser(HttpServletRequest req)
    {
        // Only user agents containing "windows nt 5" and an "msie" token whose major version sorts
        // at or above "5" qualify. For "mozilla/4.0 (compatible; msie 6.0; windows nt 5.1)", the
        // text after "msie " is cut at ";" to "6.0", the major version is "6", and
        // "6".compareTo("5") is positive, so the result is true.
        String header = req.getHeader("User-Agent");
        if (header == null)
            return false;
        {
            if(header.toLowerCase().indexOf("windows nt 5") > -1)
            {
                if(header.toLowerCase().indexOf("msie") > -1)
                {
                    String msie_str = header.toLowerCase().substring(header.toLowerCase().indexOf("msie")+5);
                    if (msie_str.indexOf(";") > -1)
                        msie_str = msie_str.substring(0, msie_str.indexOf(";"));
                    String major = (msie_str.indexOf(".") > -1) ?
                        msie_str.substring(0, msie_str.indexOf(".")) : msie_str;
                    if(major.compareTo("5")>=0)
                        return true;
                    else
                        return false;
                }
                return false;
            }
            else
                return false;
        }
    }

   // returns null if authentication fails
    public PasswordAuthentication getBasicAuthentication(HttpServletRequest req)
    {
        // The servlet API matches header names without regard to case, so this reads the same
        // Authorization header as getAuthentication.
        String clientToken = req.getHeader("AUTHORIZATION");
        if (clientToken == null)
            return null;

        int si = clientToken.indexOf(' ');
        // Rejects a header with no space, an empty scheme, or a scheme other than Basic in any
        // letter case.
        if (si <= 0 || !clientToken.substring(0, si).equalsIgnoreCase("Basic"))
            return null;

        byte[] idpass;
        try
        {
            idpass =
                    Base64Utils.decode(clientToken.substring(si + 1, clientToken.length()).toCharArray());
        }
        catch (IllegalArgumentException iae)
        {
            // Malformed Base64 returns null, the same as missing credentials.
            return null;
        }

        int i;
        // The name ends at the first colon, so a colon inside the password is kept; with no colon
        // at all, the credentials are rejected.
        for (i = 0; i < idpass.length; i++)
        {
            if (idpass[i] == ':')
                break;
        }
        if (i == idpass.length)
            return null;

        // Name and password are UTF-8. ++i skips the colon: for "ab:cd" the colon is at 2, so the
        // password is the 5 - 3 = 2 bytes after it.
        String id = new String(idpass, 0, i, StandardCharsets.UTF_8);
        char[] passwd = new String(idpass, ++i, idpass.length - i, StandardCharsets.UTF_8).toCharArray();

        id = id.replace(DOMAIN_SEPARATOR_CHAR.charAt(0), domainSeparatorChar.charAt(0));
        return new PasswordAuthentication(id, passwd);
    }
}
