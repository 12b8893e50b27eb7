/*
 * A user manager with no realms. It resolves the reserved unauthenticated-user name and the public
 * group name itself, and sends every other name to an optional parent manager, returning null when
 * there is none. Counts and lists are always empty, persistence and sync calls do nothing, and no
 * HTTP authenticator is offered. Each manager built from a config takes the next id from a counter
 * shared by all managers.
 */
package oracle.security.jazn.oc4j;

import com.evermind.security.Group;
import com.evermind.security.User;
import com.evermind.security.UserManager;
import com.evermind.server.http.HttpAuthenticator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNWebAppConfig;
import oracle.security.jazn.spi.JAZNProvider;
import oracle.security.jazn.util.Env;
import oracle.security.jazn.util.Misc;

/**
 * GenericUserManager knows no realm: a lookup finds the unauthenticated
 * user, the public group or what the parent manager finds.
 */
class GenericUserManager
    implements 	UserManager {

    protected static ResourceBundle s_res = Misc.getResourceBundle();
    /**
     * Guarded by the synchronized nextID, so concurrent constructions never get the same id.
     */
    private static long s_counter = 0;

    protected JAZNConfig	_config;
    protected long		_id;
    protected User		_anonymousUser;

    private 	UserManager	_parent;

/**
 * IDs start at 0 and grow by one for each manager.
 */
protected static synchronized long nextID() {
    return s_counter++;
}

/**
 * No-arg constructor; the subclass sets the id.
 */
public GenericUserManager() {
}

public GenericUserManager(JAZNConfig config) {
    // init runs before the id is taken; a subclass that overrides reset sees no id yet.
    init(config);
    _id = nextID();
}

protected synchronized void init(JAZNConfig config) {
    // reset clears the old config and anonymous user before the new config is adopted.
    reset();
    _config = config;
}

protected void reset() {
    _config = null;
    _anonymousUser = null;
}

public JAZNConfig getJAZNConfig() {
    return _config;
}

public JAZNProvider getJAZNProvider() {
    return _config.getJAZNProvider();
}

public String getProviderType() {
    return _config.getProviderType();
}

public UserManager getParent() {
    return _parent;
}

public void setParent(UserManager parent) {
    _parent = parent;
}

public String getPublicGroupName() {
    return Env.PUBLIC_GROUP;
}

public Group getPublicGroup() {
    // Each call builds a new adaptor, so the same group is a different object every time;
    // GenericUser therefore tests membership by comparing names.
    return new JAZNGroupAdaptor(new GenericGroup(this, getPublicGroupName()));
}

public User getUnauthenticatedUser() {
    return new UnauthenticatedUser(this, Env.UNAUTH_USER);
}

public User getUser(String name) {
    // The reserved name is checked before the parent, so a parent can never supply its own user
    // under that name.
    if (Env.UNAUTH_USER.equals(name))
	return getUnauthenticatedUser();

    // With no parent, any other name gives null.
    return (getParent() == null) ? null : getParent().getUser(name);
}

public Group getGroup(String name) {
    // As with users, the public group name is answered locally before the parent is consulted.
    if (getPublicGroupName().equals(name))
	return getPublicGroup();

    return (getParent() == null) ? null : getParent().getGroup(name);
}

public User getAnonymousUser() {
    return (getParent() == null) ? null : getParent().getAnonymousUser();
}

public int getUserCount() {
    return 0;
}

public int getGroupCount() {
    return 0;
}

public List getUsers(int startIndex, int endIndex) {
    return new ArrayList();
}

public List getGroups(int startIndex, int endIndex) {
    return new ArrayList();
}

public User getUser(HttpServletRequest request, String name) {
    // The request is ignored; subclasses can use it, for example to reach a session.
    return getUser(name);
}

public HttpAuthenticator getHttpAuthenticator(JAZNWebAppConfig webCfg) {
    return null;
}

public void store() throws IOException {
}

public void create(URL url) throws IOException {
}

public void refresh() {
}

/**
 * Always false here, and setOutOfSyncBit ignores its flag.
 */
public boolean isOutOfSync() {
    return false;
}

public void setOutOfSyncBit(boolean flag) {
}

public String toString() {
    return "[GenericUserManager: id="+_id+"]";
}

}
