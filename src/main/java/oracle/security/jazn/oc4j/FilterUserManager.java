/*
 * Forwards every UserManager call to the GenericUserManager in _delegate, which must be set before
 * any call because nothing here assigns it. The only logic of its own is in installFilter, which
 * answers false unless the delegate is a RealmUserManager, and otherwise lets that manager decide.
 * Callers that need the concrete manager reach it through getDelegate.
 */
package oracle.security.jazn.oc4j;

import com.evermind.security.Group;
import com.evermind.security.User;
import com.evermind.security.UserManager;
import com.evermind.server.http.HttpAuthenticator;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import oracle.security.jazn.JAZNWebAppConfig;

/**
 * A User Manager that hands every call on to its delegate.
 */
public class FilterUserManager implements UserManager
{
    protected GenericUserManager _delegate;

    public GenericUserManager getDelegate()
    {
        return _delegate;
    }

    /**
     * The parent is set on the delegate, so names the delegate cannot resolve go on to that
     * parent.
     */
    public void setParent(UserManager parent)
    {
        _delegate.setParent(parent);
    }

    /**
     * Whether the host installs the JAZN filter; false for a manager without realms.
     */
    public boolean installFilter(JAZNWebAppConfig webCfg)
    {
        // instanceof is also false for a null delegate, so this returns false there instead of
        // throwing.
        return (_delegate instanceof RealmUserManager) &&
            ((RealmUserManager) _delegate).installFilter(webCfg);
    }

    public User getUser(String name)
    {
        return _delegate.getUser(name);
    }

    public Group getGroup(String name)
    {
        return _delegate.getGroup(name);
    }

    public User getAnonymousUser()
    {
        return _delegate.getAnonymousUser();
    }

    public int getUserCount()
    {
        return _delegate.getUserCount();
    }

    public int getGroupCount()
    {
        return _delegate.getGroupCount();
    }

    public List getUsers(int startIndex, int endIndex)
    {
        return _delegate.getUsers(startIndex, endIndex);
    }

    public List getGroups(int startIndex, int endIndex)
    {
        return _delegate.getGroups(startIndex, endIndex);
    }

    /**
     * The request goes to the delegate; GenericUserManager ignores it and looks up by name alone.
     */
    public User getUser(HttpServletRequest request, String name)
    {
        return _delegate.getUser(request, name);
    }

    /**
     * GenericUserManager returns null here, so only a subclass delegate supplies an authenticator.
     */
    public HttpAuthenticator getHttpAuthenticator(JAZNWebAppConfig webCfg)
    {
        return _delegate.getHttpAuthenticator(webCfg);
    }

    public void store() throws IOException
    {
        _delegate.store();
    }

    public void create(URL url) throws IOException
    {
        _delegate.create(url);
    }

    /**
     * Forwarded as is; for a GenericUserManager delegate, refresh, store and create do nothing.
     */
    public void refresh()
    {
        _delegate.refresh();
    }

    public boolean isOutOfSync()
    {
        return _delegate.isOutOfSync();
    }

    public void setOutOfSyncBit(boolean flag)
    {
        _delegate.setOutOfSyncBit(flag);
    }
}
