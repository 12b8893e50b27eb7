/*
 * Stands in for the Windows domain controller's KDC (Active Directory) in the Kerberos (SPNEGO)
 * login: Apache Kerby's SimpleKdcServer runs the realm EXAMPLE.COM on localhost (TCP) with the
 * HTTP service principal HTTP/localhost and the user jdoe. It writes their keytabs, krb5.conf
 * and a JAAS file (the service's acceptor entry, and an initiator entry for jdoe that a Java
 * client playing the browser can use) into a work directory, and prints where all of it is.
 *
 *   mvn -q test-compile exec:java -Dexec.mainClass=kdc.KdcLauncher [-Dexec.args="PORT DIR"]
 *
 * PORT defaults to 6088 (0: a free port), DIR to target/kdc.
 */
package kdc;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.kerby.kerberos.kerb.server.KdcConfigKey;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.apache.kerby.util.NetworkUtil;

public class KdcLauncher
{
    public static final String REALM = "EXAMPLE.COM";
    public static final String SERVICE = "HTTP/localhost@" + REALM;
    public static final String USER = "jdoe@" + REALM;

    /**
     * Starts the KDC on localhost:port (0: a free port) and writes krb5.conf, jaas.conf,
     * http.keytab and jdoe.keytab into dir.
     */
    public static SimpleKdcServer start(File dir, int port) throws Exception
    {
        dir.mkdirs();
        SimpleKdcServer kdc = new SimpleKdcServer();
        kdc.setWorkDir(dir);
        kdc.setKdcHost("localhost");
        kdc.setKdcRealm(REALM);
        kdc.setAllowUdp(false);
        // MIT kinit finds no pre-authentication method that this KDC offers: go without
        kdc.getKdcConfig().setBoolean(KdcConfigKey.PREAUTH_REQUIRED, false);
        kdc.setKdcTcpPort(port == 0 ? NetworkUtil.getServerPort() : port);
        kdc.init();     // writes dir/krb5.conf
        kdc.start();

        File svcTab = new File(dir, "http.keytab");
        File userTab = new File(dir, "jdoe.keytab");
        svcTab.delete();
        userTab.delete();
        kdc.createPrincipal(SERVICE);
        kdc.createPrincipal(USER);
        kdc.exportPrincipal(SERVICE, svcTab);
        kdc.exportPrincipal(USER, userTab);

        Writer w = new FileWriter(new File(dir, "jaas.conf"));
        try
        {
            w.write(entry("com.sun.security.jgss.accept", svcTab, SERVICE, " storeKey=true isInitiator=false"));
            w.write(entry("com.sun.security.jgss.initiate", userTab, USER, ""));
        }
        finally
        {
            w.close();
        }
        return kdc;
    }

    private static String entry(String name, File keytab, String principal, String opts)
        throws IOException
    {
        return name + " {\n  com.sun.security.auth.module.Krb5LoginModule required\n"
            + "  useKeyTab=true keyTab=\"" + keytab.getCanonicalPath().replace('\\', '/')
            + "\" doNotPrompt=true" + opts + "\n  principal=\"" + principal + "\";\n};\n";
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6088;
        File dir = new File(args.length > 1 ? args[1] : "target/kdc").getCanonicalFile();
        SimpleKdcServer kdc = start(dir, port);
        System.out.println("KDC for realm " + REALM + " on localhost:" + kdc.getKdcTcpPort() + " (TCP)");
        System.out.println("principals: " + SERVICE + ", " + USER);
        System.out.println("keytabs: " + new File(dir, "http.keytab") + ", " + new File(dir, "jdoe.keytab"));
        System.out.println("-Djava.security.krb5.conf=" + new File(dir, "krb5.conf"));
        System.out.println("-Djava.security.auth.login.config=" + new File(dir, "jaas.conf"));
        System.out.println("-Djavax.security.auth.useSubjectCredsOnly=false");
        System.out.println("jazn.xml: auth.method=WINDOWS_KERBEROS_AUTH, kerberos.service.name=HTTP@localhost");
        Thread.currentThread().join();
    }
}
