package oracle.security.jazn.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;

import oracle.security.jazn.JAZNConfig;

/**
 * Miscellaneous helpers of the JAZN framework.
 */
public class Misc
{
    /**
     * The messages of the framework; each key is its own text.
     */
    public static ResourceBundle getResourceBundle()
    {
        return ResourceBundle.getBundle("oracle.security.jazn.util.Messages");
    }

    /**
     * The config in $J2EE_HOME/config/jazn.xml, or an empty config when there is none.
     */
    public static JAZNConfig getJ2eeHomeJAZNConfig()
    {
        String home = System.getProperty("oracle.j2ee.home");
        if (home != null) {
            File f = new File(home, "config" + File.separator + "jazn.xml");
            if (f.exists()) {
                try {
                    return new JAZNConfig(f.toURI().toURL());
                } catch (MalformedURLException e) {
                    if (Dbg.LOG) e.printStackTrace();
                }
            }
        }
        return new JAZNConfig(null);
    }

    /**
     * The properties in $ORACLE_HOME/config/ias.properties, or null when absent.
     */
    public static Properties getIASProperties()
    {
        String home = System.getProperty("oracle.home");
        if (home == null)
            return null;
        File f = new File(home, "config" + File.separator + "ias.properties");
        if (!f.exists())
            return null;
        Properties prop = new Properties();
        try {
            InputStream in = new FileInputStream(f);
            try {
                prop.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            if (Dbg.LOG) e.printStackTrace();
            return null;
        }
        return prop;
    }

    /**
     * Instantiates className, passing the config to its constructor when withConfig is set.
     */
    public static Object newJAZNInstance(JAZNConfig config, String className,
                                         ClassLoader loader, boolean withConfig)
        throws Exception
    {
        if (loader == null)
            loader = Misc.class.getClassLoader();
        Class c = Class.forName(className, true, loader);
        if (withConfig)
            return c.getConstructor(new Class[] { JAZNConfig.class }).
                newInstance(new Object[] { config });
        return c.getConstructor(new Class[0]).newInstance(new Object[0]);
    }

    /**
     * Resolves path against base: an absolute URL stands as it is, a path without a base
     * names a file.
     */
    public static URL getURL(URL base, String path) throws MalformedURLException
    {
        try {
            return new URL(path);
        } catch (MalformedURLException e) {
            if (base == null)
                return new File(path).getAbsoluteFile().toURI().toURL();
            return new URL(base, path);
        }
    }

    /**
     * Replaces each ${name} with the system property name; an unknown name stays as written.
     */
    public static String expand(String s)
    {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int start;
        while ((start = s.indexOf("${", i)) != -1) {
            int end = s.indexOf('}', start);
            if (end == -1)
                break;
            String value = System.getProperty(s.substring(start + 2, end));
            sb.append(s.substring(i, start));
            sb.append(value == null ? s.substring(start, end + 1) : value);
            i = end + 1;
        }
        sb.append(s.substring(i));
        return sb.toString();
    }
}
