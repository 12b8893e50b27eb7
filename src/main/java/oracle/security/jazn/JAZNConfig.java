/*
 * Loads a jazn.xml into a provider type, a data location and name/value properties, and lazily
 * builds the provider and realm manager from them. getJAZNConfig keeps one global instance tied to
 * the system property oracle.security.jazn.config and rebuilds it whenever that property's value
 * changes, including when it becomes unset. The constructor reads the root element's provider and
 * location attributes and every property element; any failure there becomes a JAZNInitException.
 * The provider type picks LDAP or XML, and that choice decides both what getJAZNProvider creates
 * and where getRealmManager comes from.
 */
package oracle.security.jazn;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.security.jazn.realm.RealmManager;
import oracle.security.jazn.spi.JAZNProvider;
import oracle.security.jazn.spi.ldap.LDAPRealmManager;
import oracle.security.jazn.spi.xml.XMLJAZNProvider;
import oracle.security.jazn.util.Dbg;
import oracle.security.jazn.util.Env;
import oracle.security.jazn.util.Misc;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The settings of a jazn.xml: the provider, the location of its data and the properties.
 * One provider and one realm manager per config.
 */
public class JAZNConfig
{
    /**
     * Read and written only inside the synchronized getJAZNConfig, together with the name it was
     * built from.
     */
    private static JAZNConfig s_global;
    /**
     * The property value the cached instance was built from; null means it was built while the
     * property was unset.
     */
    private static String s_globalName;

    private URL _url;
    /**
     * Stays XML unless the root carries a non-empty provider attribute.
     */
    private String _providerType = "XML";
    private String _location;
    private Properties _props = new Properties();

    private JAZNProvider _provider;
    private RealmManager _realmMgr;

    /**
     * The global config, named by the system property oracle.security.jazn.config; an empty
     * XML config when it is unset.
     */
    public static synchronized JAZNConfig getJAZNConfig()
    {
        String name = System.getProperty("oracle.security.jazn.config");
        // The null-aware test counts a change in either direction as a change. Example: the
        // property goes from a name to unset, so s_globalName is non-null while name is null, and
        // an empty config replaces the cached one.
        if (s_global == null ||
            (name == null ? s_globalName != null : !name.equals(s_globalName))) {
            try {
                s_global = new JAZNConfig(name == null ? null : Misc.getURL(null, name));
            } catch (MalformedURLException e) {
                throw new JAZNInitException(e.getMessage(), e);
            }
            // Recorded only after construction succeeds; if loading throws, the old instance and
            // name stay, and the next call with the new name tries again.
            s_globalName = name;
        }
        return s_global;
    }

    /**
     * Reads the jazn.xml at url; a null url gives an empty config.
     */
    public JAZNConfig(URL url)
    {
        _url = url;
        if (url == null)
            return;

        try {
            // The finally closes the stream even when parsing fails.
            InputStream in = url.openStream();
            Element root;
            try {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().
                    parse(in).getDocumentElement();
            } finally {
                in.close();
            }
            // DOM getAttribute gives an empty string for an absent attribute, so an absent
            // attribute and an empty one both keep the default.
            if (root.getAttribute("provider").length() > 0)
                _providerType = root.getAttribute("provider");
            if (root.getAttribute("location").length() > 0)
                _location = root.getAttribute("location");
            // getElementsByTagName matches property elements at any depth below the root; a name
            // that appears twice keeps the last value.
            NodeList props = root.getElementsByTagName("property");
            for (int i = 0; i < props.getLength(); i++) {
                Element prop = (Element) props.item(i);
                _props.setProperty(prop.getAttribute("name"), prop.getAttribute("value"));
            }
        } catch (Exception e) {
            if (Dbg.LOG) e.printStackTrace();
            throw new JAZNInitException(e.getMessage(), e);
        }
    }

    public String getProperty(String key)
    {
        return _props.getProperty(key);
    }

    public String getProviderType()
    {
        return _providerType;
    }

    /**
     * The location when it is a URL, else null.
     */
    public URL getLocationURL()
    {
        // The location is tried as a URL first; a plain path with no protocol makes new URL throw,
        // and null is returned, which getLocationPath then treats as a path.
        if (_location == null)
            return null;
        try {
            return new URL(_location);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * The location when it is a path, else null.
     */
    public String getLocationPath()
    {
        return (getLocationURL() == null) ? _location : null;
    }

    /**
     * The URL of the jazn.xml itself.
     */
    public URL getDeploymentURL()
    {
        return _url;
    }

    /**
     * 0 for NONE, 2 for ALL, else 1 (VM_EXIT).
     */
    public int getPersistenceMode()
    {
        // An unset or unrecognized value falls through to 1.
        String mode = getProperty(Env.PERSISTENCE);
        if (Env.PERSISTENCE_NONE.equals(mode))
            return 0;
        if (Env.PERSISTENCE_ALL.equals(mode))
            return 2;
        return 1;
    }

    public synchronized JAZNProvider getJAZNProvider()
    {
        if (_provider == null) {
            // The LDAP test ignores case; every other type, including unknown ones, gets an
            // XMLJAZNProvider.
            if (_providerType.equalsIgnoreCase("LDAP"))
                _provider = new JAZNProvider();
            else
                _provider = new XMLJAZNProvider(this);
        }
        return _provider;
    }

    public synchronized RealmManager getRealmManager()
    {
        // Only the LDAP realm manager is cached here; for XML the provider owns it, so _realmMgr
        // stays null.
        if (_providerType.equalsIgnoreCase("LDAP")) {
            if (_realmMgr == null)
                _realmMgr = new LDAPRealmManager(this);
            return _realmMgr;
        }
        // The cast holds because getJAZNProvider creates an XMLJAZNProvider for every type that is
        // not LDAP.
        return ((XMLJAZNProvider) getJAZNProvider()).getRealmManager();
    }

    public String toString()
    {
        return "[JAZNConfig: " + _providerType + " " + _url + "]";
    }
}
