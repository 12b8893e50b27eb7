package oracle.security.jazn.spi.ldap;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import oracle.security.jazn.JAZNConfig;

/**
 * The LDAP stand-in in process: UnboundID's in-memory server on a free localhost port with
 * stubs/ldap/directory.ldif, no schema; and jazn.xml files (config/jazn-ldap.xml with that port
 * and extra properties) for it. shutDown(true) and startListening() on server drop and bring
 * back the connection on the same port.
 */
public class TestDirectory
{
    public final InMemoryDirectoryServer server;
    public final int port;

    public TestDirectory() throws Exception
    {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("cn=OracleContext");
        cfg.setSchema(null);
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
            InetAddress.getLoopbackAddress(), port, null));
        server = new InMemoryDirectoryServer(cfg);
        server.importFromLDIF(true, "stubs/ldap/directory.ldif");
        server.startListening();
    }

    /** A new jazn.xml for this server plus the given name, value, name, value... properties. */
    public URL jaznXml(String... props) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < props.length; i += 2)
            sb.append("<property name=\"" + props[i] + "\" value=\"" + props[i + 1] + "\"/>\n");
        File f = File.createTempFile("jazn-ldap", ".xml");
        f.deleteOnExit();
        Files.writeString(f.toPath(), Files.readString(new File("config/jazn-ldap.xml").toPath())
            .replace("localhost:3060", "localhost:" + port).replace("</jazn>", sb + "</jazn>"));
        return f.toURI().toURL();
    }

    /** A new JAZNConfig (so a new LDAPUtil and pool) on jaznXml(props). */
    public JAZNConfig config(String... props) throws Exception
    {
        return new JAZNConfig(jaznXml(props));
    }

    public void close()
    {
        server.shutDown(true);
    }
}
