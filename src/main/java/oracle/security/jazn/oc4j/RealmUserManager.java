/*
 * Adapts a JAZN realm configuration to the OC4J user-manager contract. Name lookups resolve a
 * realm through RealmPrincipalInfo and ask that realm's user or role manager. Results are wrapped
 * in adaptor objects, and the parent manager is tried when nothing is found. init chains to the
 * superclass, settles a default realm and reads the sync and hierarchy properties, and only after
 * that marks the manager valid; most public lookups call checkValidity first. Counting and paging
 * use the default realm. Sync, refresh and persistence are delegated to the JAZN provider, and the
 * HTTP methods pick an authenticator by configured method and build users from single-sign-on
 * request headers.
 */
package oracle.security.jazn.oc4j;

import com.evermind.security.Group;
import com.evermind.security.User;
import com.evermind.server.http.HttpAuthenticator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.ldap.util.Guid;
import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNException;
import oracle.security.jazn.JAZNInitException;
import oracle.security.jazn.JAZNRuntimeException;
import oracle.security.jazn.JAZNWebAppConfig;
import oracle.security.jazn.action.GetJAZNConfigPropertyAction;
import oracle.security.jazn.realm.Realm;
import oracle.security.jazn.realm.RealmRole;
import oracle.security.jazn.realm.RealmUser;
import oracle.security.jazn.spi.JAZNProvider;
import oracle.security.jazn.spi.ldap.LDAPRealmManager;
import oracle.security.jazn.spi.ldap.LDAPRealmUser;
import oracle.security.jazn.spi.xml.XMLJAZNProvider;
import oracle.security.jazn.util.Dbg;
import oracle.security.jazn.util.DbgWriter;
import oracle.security.jazn.util.Env;
import oracle.security.jazn.util.Misc;
import oracle.security.jazn.util.Synchronizable;

/**
 * RealmUserManager is a subclass of GenericUserManager that
 * delegates its work to its RDBMS, XML, or LDAP provider.
 */
class RealmUserManager
    extends 	GenericUserManager
    implements 	Synchronizable {

    /**
     * Set true only as the last step of a successful init and cleared by reset; checkValidity
     * throws while it is false.
     */
    protected boolean	_isValid;	/* primary JAZN Provider is valid */
    /**
     * When false, setOutOfSyncBit does nothing and isOutOfSync reports false no matter what the
     * provider holds.
     */
    protected boolean 	_isExtSyncEnabled;
    protected boolean	_isRBACHierarchyEnabled;
    /**
     * Resolved by initDefaultRealmName and may stay null if every fallback fails; getDefaultRealm
     * then asks the realm manager for a null name.
     */
    protected String 	_dftRealmName;

    private 	HashMap _authenticatorMap = new HashMap();

/**
 * No-arg constructor.
 */
public RealmUserManager() {
    super();

    // Set to the true defaults.
    _isExtSyncEnabled = true;
    _isRBACHierarchyEnabled = true;
    // No init runs here, so the instance stays invalid and checkValidity throws until init is
    // called.
    _id = nextID();
}

/**
 * Realm specific constructor
 * @param 	config	the parent config.
 * @exception 	JAZNInitException
 */
public RealmUserManager(JAZNConfig config) {

    super();

    // Set to the true defaults.
    _isExtSyncEnabled = true;
    _isRBACHierarchyEnabled = true;

    // Any failure, checked or not, is rethrown as JAZNInitException with the original as cause;
    // _id is assigned only after init succeeds.
    try {
	init(config);
    } catch (Throwable e) {
	if (Dbg.LOG) e.printStackTrace();
	throw new JAZNInitException(e.getMessage(), e);
    }

    _id = nextID();
}

protected String getDefaultRealmName() {
    return _dftRealmName;
}

protected Realm getDefaultRealm()
{
    try {
	// Any failure from the realm manager is wrapped in the unchecked JAZNRuntimeException, so
	// callers need not declare it.
	return getJAZNConfig().getRealmManager().getRealm(_dftRealmName);
    } catch (Throwable e) {
	if (Dbg.LOG) e.printStackTrace();
	throw new JAZNRuntimeException(e.getMessage(), e);
    }
}

protected boolean isCacheEnabled() {
    // Returns a constant false, so the session-cache branches in getUser(request, name) are
    // skipped.
    return false;
}

/**
 * Whether the RBAC hierarchy is enabled.
 */
protected boolean isRBACHierarchyEnabled() {
    return _isRBACHierarchyEnabled;
}

/**
 * Whether synchronization with the external repository is enabled.
 */
protected boolean isExtSyncEnabled() {
    return _isExtSyncEnabled;
}

/**
 Returns whether init() completed successfully; until then
 the primary provider is invalid.
 */
protected boolean isValid() {
    return _isValid;
}

/**
 * Check if it's valid; throws an IllegalStateException if not.
 * @exception 	IllegalStateException
 */
protected void checkValidity()
{
    if (!isValid())
	throw new IllegalStateException();
}

private String getJAZNProperty(String name) {
    return getJAZNProperty(name, null);
}
private String getJAZNProperty(String name, String defaultValue) {
    // The property is read inside doPrivileged so the lookup runs with this code's permissions,
    // not those of whoever is on the call stack.
    PrivilegedAction action = new GetJAZNConfigPropertyAction(_config, name,
						       defaultValue);
    return (String) AccessController.doPrivileged(action);
}

private boolean getBoolJAZNProperty(String name, String defaultValue) {
    String value = getJAZNProperty(name, defaultValue);
    // Boolean.valueOf yields true only for "true" in any letter case; any other text, or null,
    // gives false.
    return Boolean.valueOf(value).booleanValue();
}

protected void reset() {
    super.reset();

    // Cleared first so that lookups fail with IllegalStateException until init runs again; the
    // flags return to their constructor defaults.
    _isValid = false;

    // Set to the true defaults.
    _isExtSyncEnabled = true;
    _isRBACHierarchyEnabled = true;

    _dftRealmName = null;
    _anonymousUser = null;
};

protected void initProperties() throws JAZNException {

    // The Env default strings are used when the property is absent, then parsed by
    // getBoolJAZNProperty.
    _isExtSyncEnabled =
	getBoolJAZNProperty(Env.EXT_SYNC, Env.EXT_SYNC_DEFAULT);

    _isRBACHierarchyEnabled =
	getBoolJAZNProperty(Env.RBAC_HIERARCHY, Env.RBAC_HIERARCHY_DEFAULT);
}

/**
 * Tries in order: the application property, the global JAZNConfig, the J2EE home jazn.xml, then
 * checks the name exists. After that it tries the LDAP default subscriber realm, then the only
 * realm if exactly one is configured.
 */
private synchronized void initDefaultRealmName() throws JAZNException {
    _dftRealmName = getJAZNProperty(Env.PROP_DEFAULT_REALM);

    if (Dbg.LOG) System.out.println(
	"JAAS-OC4J: App-specific <jazn> realm.default=" + _dftRealmName);

    if (_dftRealmName == null) {
	JAZNConfig jcf = JAZNConfig.getJAZNConfig();
	_dftRealmName = jcf.getProperty(Env.PROP_DEFAULT_REALM);

	if (Dbg.LOG) System.out.println(
	    "JAAS-OC4J: Global jazn.xml realm.default=" + _dftRealmName);

	if (_dftRealmName == null) {
	    // fall back to $J2EE_HOME/config/jazn.xml
	    jcf = Misc.getJ2eeHomeJAZNConfig();
	    _dftRealmName = jcf.getProperty(Env.PROP_DEFAULT_REALM);

	    if (Dbg.LOG) System.out.println(
	      "JAAS-OC4J: $J2EE_HOME/config/jazn.xml: realm.default="+
	      _dftRealmName);
	}
    }

    // A configured name with no matching realm in this config is dropped, so the later fallbacks
    // get a chance.
    if (_dftRealmName != null) {
	Realm realm = _config.getRealmManager().getRealm(_dftRealmName);
	if (realm == null)
	    _dftRealmName = null;
    }
    if (_dftRealmName == null) {
	String ptype = getProviderType();
        // Only for providers reporting type LDAP (any case) is the realm manager cast to
        // LDAPRealmManager and its default subscriber realm taken.
        if ((ptype != null) && ptype.equalsIgnoreCase("LDAP")) {
            LDAPRealmManager raMgr =
		(LDAPRealmManager) _config.getRealmManager();
            Realm dftSubRealm = raMgr.getDefaultSubscriberRealm();
            _dftRealmName = dftSubRealm.getName();
        }
    }
    if (_dftRealmName == null) {
	Set realmSet = _config.getRealmManager().getRealms();
	// With exactly one realm its name is chosen; with two or more, or none, the name stays null.
	if (realmSet.size() == 1) {
	    Iterator i = realmSet.iterator();
	    _dftRealmName = ((Realm)i.next()).getName();
	}
    }
    // Only logs; init still completes and sets _isValid with no default realm.
    if (_dftRealmName == null) {
	String errMsg = "**WARNING** default-realm not initialized.";
	if (Dbg.LOG) System.out.println("JAAS-OC4J: "+errMsg);
	if (Dbg.LOG) Thread.dumpStack();
    }
}

protected synchronized void init(JAZNConfig config) {
    try {
	// Default realm resolution runs before property reading; any failure in either is wrapped in
	// JAZNInitException, so _isValid is set only when all steps succeed.
	super.init(config);

	initDefaultRealmName();
	initProperties();
    } catch (Throwable e) {
	if (Dbg.LOG) e.printStackTrace();
	throw new JAZNInitException(e.getMessage(), e);
    }

    _isValid = true;
}

/**
 * Marks the primary JAZN Context out-of-sync with the repository or not.
 * @param 	flag
 * @exception	none
 */
public void setOutOfSyncBit(boolean flag)
{
    // With external sync disabled the bit is never forwarded to the provider.
    if (!_isExtSyncEnabled) return;

    getJAZNProvider().setOutOfSyncBit(flag);
}

public boolean isOutOfSync() {
    return (_isExtSyncEnabled && getJAZNProvider().isOutOfSync());
}

/**
 Ask the primary JAZN Provider to synchronize with repository.
 @exception 	none
 */
public void refresh() {
    getJAZNProvider().refresh();
}

/* For Synchronizable */
public boolean isUpdated() {
	// For Synchronizable, being out of sync counts as updated, so update then refreshes from the
	// repository.
	return isOutOfSync();
}

public synchronized void update()
    throws java.lang.InstantiationException
{
    refresh();
}
public synchronized void invalidate() {
    // Sets the provider's bit directly, without the _isExtSyncEnabled check that setOutOfSyncBit
    // applies.
    getJAZNProvider().setOutOfSyncBit(true);
}

/**
 * Ask the primary JAZN Provider to write its data to the URL destination.
 * @param 	url		destination, null means same place as the source
 * @exception 	IOException			repository error
 */
public synchronized void create(URL url) throws IOException
{
    /* No destination: persist to the source */
    if (url==null) {
        store();
        return;
    }

    JAZNProvider po = this.getJAZNProvider();
    // Only an XML provider can be written to a URL; any other provider type gets
    // UnsupportedOperationException.
    if (po instanceof XMLJAZNProvider) {
	OutputStream os = url.openConnection().getOutputStream();
	// Output is UTF-8, and the writer is closed in the finally block even if writeXML throws.
	OutputStreamWriter writer =
	    new OutputStreamWriter(os, "UTF-8");

	try {
	    ((XMLJAZNProvider)po).writeXML(writer);
	} finally {
	    writer.close();
	}
    }
    else
	throw new UnsupportedOperationException();
}

public synchronized void store() throws IOException
{
    try {
	getJAZNProvider().persist();
    }
    catch (JAZNException e) {
	// The JAZNException is converted to IOException carrying only its message; the cause is not
	// attached.
	throw new IOException(e.getMessage());
    }
}


protected RealmUserAdaptor getRealmUserAdaptor(RealmUser user)
{
    if (user==null)
	throw new IllegalArgumentException();

    return new RealmUserAdaptor(this, user);
}

protected RealmGroupAdaptor getRealmGroupAdaptor(RealmRole role)
{
    if (role==null)
	throw new IllegalArgumentException();

    return new RealmGroupAdaptor(this, role);
}

protected synchronized RealmUser getRealmUser(String name) {

    try {
	// RealmPrincipalInfo resolves which realm the name belongs to; a null realm means no realm
	// matches and the lookup ends.
	RealmPrincipalInfo pinfo = new RealmPrincipalInfo(this, name);
	if (pinfo.realm ==null)
	    return null;

	// consult the JAZN Provider
	return pinfo.realm.getUserManager().getUser(name);
    } catch (Throwable e) {
	// Any failure is logged and treated as not found, so getUser falls back to the parent manager.
	if (Dbg.LOG) e.printStackTrace();
    }

    return null;
}

protected synchronized RealmRole getRealmRole(String name) {

    try {
	RealmPrincipalInfo pinfo = new RealmPrincipalInfo(this, name);
	Realm realm = pinfo.realm;
	if (realm == null)
	    return null;

	// consult the JAZN Provider
	return realm.getRoleManager().getRole(name);

    } catch (Throwable e) {
	if (Dbg.LOG) e.printStackTrace();
    }

    return null;
}

public synchronized User getUser(String name) {
    if (name==null)
	throw new IllegalArgumentException(s_res.getString("Invalid input arguments."));

    // The unauthenticated user name skips both the validity check and the realm lookup.
    if (name.equals(Env.UNAUTH_USER))
    	return getUnauthenticatedUser();

    checkValidity();

    User user = null;
    RealmUser realmUser = getRealmUser(name);
    // When no realm user is found, the parent manager is asked; with no parent the result is null.
    if (realmUser==null) {
	if (getParent() != null)
	    user = getParent().getUser(name);
    }
    else
        user = new JAZNUserAdaptor(getRealmUserAdaptor(realmUser));

    return user;
}

public synchronized Group getGroup(String name) {
    if (name==null)
	throw new IllegalArgumentException(s_res.getString("Invalid input arguments."));

    // The public group is returned before checkValidity, so it resolves even on an invalid
    // manager.
    if (name.equals(getPublicGroupName()))
      return getPublicGroup();

    checkValidity();

    Group group = null;
    RealmRole realmRole = getRealmRole(name);
    if (realmRole==null) {
	if (getParent() != null)
	    group = getParent().getGroup(name);
    }
    else
	group = new JAZNGroupAdaptor(new RealmGroupAdaptor(this, name));

    return group;
}

public synchronized User getAnonymousUser()
{
    checkValidity();

    // The first local hit is cached in _anonymousUser; a result from the parent is returned but
    // not cached.
    if (_anonymousUser != null) return _anonymousUser;

    // Look in this manager first, then recursively in the parent.
    try {
        RealmUser realmUser = getRealmUser("anonymous");
        if (realmUser != null) {
            _anonymousUser = new JAZNUserAdaptor(getRealmUserAdaptor(realmUser));
            return _anonymousUser;
        }
	else if (getParent() == null)
	    return null;
        else
	    return getParent().getAnonymousUser();
    } catch (Throwable e) {
	// Any failure here yields null rather than an exception.
	if (Dbg.LOG) e.printStackTrace();
	return null;
    }
}

public int getUserCount() {
    checkValidity();
    try {
        Realm realm = getDefaultRealm();
        // Counts only the default realm's users, not other realms or the parent manager.
        return realm.getUserManager().getUserCount();
    } catch (JAZNException e) {
        if (Dbg.LOG) e.printStackTrace();
        throw new IllegalStateException(e.getMessage());
    }
}

public int getGroupCount() {
    checkValidity();
    try {
        Realm realm = getDefaultRealm();
        return realm.getRoleManager().getRoleCount();
    } catch (JAZNException e) {
        if (Dbg.LOG) e.printStackTrace();
        throw new IllegalStateException(e.getMessage());
    }
}

public List getUsers(int startIndex, int endIndex) {
    checkValidity();

    try {
        Realm realm = getDefaultRealm();
        Set users = realm.getUserManager().getUsers();
        Iterator i = users.iterator();

        ArrayList userAdptrList = new ArrayList();
        while (i.hasNext()) {
            RealmUser user = (RealmUser) i.next();
            userAdptrList.add(new JAZNUserAdaptor(getRealmUserAdaptor(user)));
        }
        Collections.sort(userAdptrList);
        // Adaptors are sorted, then subList takes startIndex inclusive to endIndex exclusive; with
        // 5 users, (0, 2) returns the first two. Indexes out of range throw
        // IndexOutOfBoundsException.
        return userAdptrList.subList(startIndex, endIndex);
    } catch (JAZNException e) {
        if (Dbg.LOG) e.printStackTrace();
        // A repository error returns null rather than an empty list.
        return null;
    }
}

public List getGroups(int startIndex, int endIndex) {
    checkValidity();

    try {
        Realm realm = getDefaultRealm();
        Set groups = realm.getRoleManager().getRoles();
        Iterator i = groups.iterator();

        ArrayList groupAdptrList = new ArrayList();
        while (i.hasNext()) {
            RealmRole group = (RealmRole) i.next();
            groupAdptrList.add(new JAZNGroupAdaptor(getRealmGroupAdaptor(group)));
        }
        Collections.sort(groupAdptrList);
        // Same paging rule as getUsers, applied to the default realm's roles.
        return groupAdptrList.subList(startIndex, endIndex);
    } catch (JAZNException e) {
        if (Dbg.LOG) e.printStackTrace();
        return null;
    }
}

/**
 * True only if the IAS properties show OCA.LaunchSuccess as true and the deployment URL path
 * contains "/j2ee/oca/". With checkApp the path must also contain the ocaapp deployment directory.
 * Any exception gives false.
 */
private boolean detectOCA(boolean checkApp)
{
    try {
        Properties prop = Misc.getIASProperties();
        if (prop == null)
            return false;

        String successStr = prop.getProperty("OCA.LaunchSuccess");
        if (successStr == null || !successStr.equalsIgnoreCase("true"))
            return false;

        URL url = getJAZNConfig().getDeploymentURL();
        if (url == null) return false;

	if (Dbg.LOG) System.out.println(
	    "JAAS-OC4J: Check deployment URL: "+url);

        String fileStr = url.getFile();
        if (fileStr == null) return false;

        if (fileStr.indexOf("/j2ee/oca/") == -1) {
	    if (Dbg.LOG) System.out.println(
		"JAAS-OC4J: OC4J \"oca\" instance NOT verified.");
	    return false;
	}
	else if (Dbg.LOG) System.out.println("JAAS-OC4J: "+
	    "OC4J \"oca\" instance verified.");

	if (!checkApp) return true;

        if (fileStr.indexOf("/oca/application-deployments/ocaapp") != -1) {
	    if (Dbg.LOG) System.out.println("JAAS-OC4J: "+
		"Application \"ocaapp\" verified.");
	    return true;
	}
	else if (Dbg.LOG) System.out.println(
	    "JAAS-OC4J: Application \"ocaapp\" NOT verified.");

	return false;

    } catch (Throwable e) {
        if (Dbg.LOG) e.printStackTrace();
    }

    return false;
}

protected boolean installFilter(JAZNWebAppConfig webCfg) {
    // Any web application config means the filter is installed, whatever the properties say.
    if (webCfg != null) return true;

    /* check config properties */
    String amethod = getJAZNProperty(Env.PROP_AUTH_METHOD);
    String runasMode = getJAZNProperty(Env.PROP_RUNAS_MODE);
    String doasMode = getJAZNProperty(Env.PROP_DOASPRIV_MODE);

    // OCA detection decides only when none of the three properties is set; any one of them being
    // set installs the filter.
    if (amethod == null && runasMode == null && doasMode == null) {
        if (detectOCA(true)) {
            if (Dbg.LOG) System.out.println(
                "JAAS-OC4J: Install JAZNFilter for OCA");
            return true;
        }
        return false;
    }
    else {
        return true;
    }
}

public User getUser(HttpServletRequest request, String name) {
    String uname = name;
    String udn = request.getHeader("OSSO-USER-DN");
    String realmName = request.getHeader("OSSO-SUBSCRIBER");
    String realmDN = request.getHeader("OSSO-SUBSCRIBER-DN");

    try {
	// Header values are decoded as MIME encoded words. On an unsupported encoding all three
	// headers revert to their raw values and the name becomes request.getRemoteUser().
	if (uname != null) uname = MimeUtility.decodeText(uname);
        if (udn != null) udn = MimeUtility.decodeText(udn);
        if (realmName != null) realmName = MimeUtility.decodeText(realmName);
        if (realmDN != null) realmDN = MimeUtility.decodeText(realmDN);
    }
    catch(UnsupportedEncodingException e) {
        uname = request.getRemoteUser();
        udn = request.getHeader("OSSO-USER-DN");
        realmName = request.getHeader("OSSO-SUBSCRIBER");
        realmDN = request.getHeader("OSSO-SUBSCRIBER-DN");
    }

    // For example realm "acme" and user "jdoe" give "acme/jdoe"; a missing realm header gives
    // "null/jdoe".
    String cacheKey = realmName+"/"+uname;

    // Skipped while isCacheEnabled returns false.
    if (isCacheEnabled()) {
	HttpSession session = request.getSession(false);
	if (session != null) {
	    if (Dbg.PERF) DbgWriter.writeln("session exists");

	    try {
		Object obj = session.getAttribute(cacheKey);
		if (obj != null && obj instanceof JAZNUserAdaptor) {
		    if (Dbg.PERF) System.out.println("got user from session cache "+
			obj);
		    return (JAZNUserAdaptor) obj;
		}
	    }
	    catch (IllegalStateException exp) {
		if (Dbg.PERF) System.out.println("Exception "+exp);
		if (Dbg.PERF) System.out.println("session illegal, create one");
		request.getSession();
	    }

	}
	else {
	    if (Dbg.PERF) DbgWriter.writeln("session doesn't exist, create one");
	    session = request.getSession();
	    if (Dbg.PERF) DbgWriter.writeln("session "+ session);
	}
    }

    String uguid = request.getHeader("OSSO-USER-GUID");
    request.getHeader("OSSO-SUBSCRIBER-GUID");

    // With all three SSO headers present, an LDAP user is built straight from the headers;
    // otherwise the lookup falls back to getUser by name.
    if (realmName != null && realmDN != null && udn != null) {
	try {
	    // The realm name is the value of the first DN component: "dc=acme,dc=com" gives "acme".
	    // Without a comma the rest of the string is used, and without "=" idx1 is -1, so the
	    // substring starts at 0.
	    int idx1 = realmDN.indexOf("=");
	    int idx1Ext = realmDN.indexOf(",");
	    String actual_realmName = null;
	    if (idx1Ext != -1)
	        actual_realmName = realmDN.substring(idx1+1, idx1Ext);
	    else
	        actual_realmName = realmDN.substring(idx1+1);

            Realm realm = _config.getRealmManager().getRealm(actual_realmName);
	    // An unknown realm returns null and does not fall back to the name lookup.
	    if (realm == null) return null;

	    LDAPRealmUser adptrUser = new LDAPRealmUser(_config, uname, udn,
						     new Guid(uguid),realm);
	    JAZNUserAdaptor user = new JAZNUserAdaptor(getRealmUserAdaptor(
								adptrUser));

	    if (isCacheEnabled()) {
		HttpSession session = request.getSession(false);
		session.setAttribute(cacheKey, user);

		if (Dbg.PERF) DbgWriter.writeln("put to session cache "+
		   user);
	    }

	    return user;
	}
        catch (JAZNException e)
        {
            if (Dbg.LOG) e.printStackTrace();
            return null;
        }
    }
    else {
	return getUser(uname);
    }
}


public synchronized HttpAuthenticator
getHttpAuthenticator(JAZNWebAppConfig webCfg) {

    /* check config properties */
    String amethod = getJAZNProperty(Env.PROP_AUTH_METHOD);
    // A configured property takes priority over the web application's authentication method.
    if (amethod == null && webCfg != null)
	amethod = webCfg.getAuthenticationMethod();

    if (amethod != null) {
      // Method names match exactly and case-sensitively; BASIC and DIGEST also receive the default
      // realm name.
      if (amethod.equals("SSO"))
	return new WebSSOAuthenticator(getJAZNConfig(), webCfg);

      else if (amethod.equals("BASIC")) {
	return new BasicAuthenticator(getJAZNConfig(), webCfg, getDefaultRealmName());
      }
      else if (amethod.equals("DIGEST")) {
	  String dftRealmName = getDefaultRealmName();

	  DigestAuthenticator dAuthenticator =
	      new DigestAuthenticator(this, getJAZNConfig(), webCfg,
			    dftRealmName);
	  if (Dbg.LOG) System.out.println("JAZN-OC4J: digestAuthentiator="+ dAuthenticator);
	  return dAuthenticator;
      }
      else if (amethod.equals("WINDOWS_KERBEROS_AUTH")) {
	  String sso_fb = getJAZNProperty(Env.PROP_KERB_SSO_FALLBACK);
	  String svcName = getJAZNProperty(Env.PROP_KERB_SERVICE_NAME);
	  String domSep = getJAZNProperty(Env.PROP_WIN_DOMAIN_SEP);
	  return new KerberosAuthenticator(sso_fb,
							svcName, domSep,
							getJAZNConfig());
      }
      else {
	  try {
	      // Any other name is handed to Misc.newJAZNInstance. A failure, including a result that
	      // is not an HttpAuthenticator, becomes JAZNRuntimeException.
	      return (HttpAuthenticator)
		  Misc.newJAZNInstance(getJAZNConfig(), amethod, null, true);
	  }
	  catch (Exception e)
	  {
	      if (Dbg.LOG) e.printStackTrace();
	      throw new JAZNRuntimeException(e.getMessage(), e);
	  }
      }
    }

    // Null when neither the property nor the web application names a method.
    return null;
}

public String toString() {
    return "[RealmUserManager: dftRealm="+_dftRealmName+"]";
}

}
