/*
 * Tests JAZNUserManager against files written into a fresh temporary directory: the kind of
 * delegate built from settings, user and group lookup across realms and a parent manager, role
 * hierarchy, counts and paging, storing and refreshing data, and filter installation. The um
 * helper writes jazn-data.xml and jazn.xml and builds a manager, and rum reaches its delegate.
 */
package oracle.security.jazn.oc4j;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.List;

import com.evermind.security.User;
import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNWebAppConfig;
import oracle.security.jazn.realm.RealmUser;
import oracle.security.jazn.util.Env;
import org.junit.Test;

public class JAZNUserManagerTest
{
    /**
     * Two realms: example.com has alice, bob and anonymous (no credentials) and roles staff (alice
     * plus role admins) and admins (bob); other.org has carol in its own staff role.
     */
    static final String DATA = "<jazn-data><jazn-realm><realm><name>example.com</name><users>"
        + "<user><name>alice</name><credentials>secret</credentials></user>"
        + "<user><name>bob</name><credentials>pw</credentials></user><user><name>anonymous</name></user>"
        + "</users><roles><role><name>staff</name><members><member><type>user</type><name>alice</name>"
        + "</member><member><type>role</type><name>admins</name></member></members></role>"
        + "<role><name>admins</name><members><member><type>user</type><name>bob</name></member>"
        + "</members></role></roles></realm><realm><name>other.org</name><users>"
        + "<user><name>carol</name><credentials>c</credentials></user></users><roles><role><name>staff</name>"
        + "<members><member><type>user</type><name>carol</name></member></members></role></roles>"
        + "</realm></jazn-realm></jazn-data>";

    /** A manager on a jazn.xml (root attributes attrs, properties "name=value") in a new dir/path. */
    static JAZNUserManager um(String path, String attrs, String... props) throws Exception
    {
        // Each call makes a new temporary directory, so managers never share files; path lets a
        // test put them under a given subdirectory.
        File d = new File(Files.createTempDirectory("jazn").toFile(), path);
        d.mkdirs();
        Files.writeString(new File(d, "jazn-data.xml").toPath(), DATA);
        // realm.default is always example.com first; extra properties follow it, and the parent
        // lookup test relies on a later realm.default taking effect.
        StringBuffer x = new StringBuffer("<jazn " + attrs + "><property name=\"realm.default\" value=\"example.com\"/>");
        // Turns "persistence=NONE" into <property name="persistence" value="NONE"/>.
        for (String p : props)
            x.append("<property name=\"" + p.replace("=", "\" value=\"") + "\"/>");
        File j = new File(d, "jazn.xml");
        Files.writeString(j.toPath(), x + "</jazn>");
        return new JAZNUserManager(new JAZNConfig(j.toURI().toURL()));
    }

    /**
     * Assumes the delegate is a RealmUserManager.
     */
    static RealmUserManager rum(JAZNUserManager m)
    {
        return (RealmUserManager) m.getDelegate();
    }

    @Test
    public void managerKindFromSettings() throws Exception
    {
        // Each case lists the expected delegate class, the root attributes and comma-separated
        // properties; a location naming a missing file gives a DelegateUserManager.
        Object[][] cases = {
            { GenericUserManager.class, "", "role.mapping.dynamic=true" },
            { DelegateUserManager.class, "location=\"none.xml\"", "" },
            { RealmUserManager.class, "", "usermgr.readonly=true,external.synchronization=false" },
            { RealmUserManager.class, "", "persistence=NONE" },
            { RealmUserManager.class, "", "persistence=VM_EXIT" },
            { AdminRealmUserManager.class, "", "external.synchronization=false" } };
        for (Object[] c : cases)
            assertEquals(c[1] + " " + c[2], c[0],
                um("", (String) c[1], ((String) c[2]).split(",")).getDelegate().getClass());
        // ALL with external synchronization is unsupported
        assertThrows(UnsupportedOperationException.class, () -> um("", "", "persistence=ALL"));
    }

    @Test
    public void lookupsLoginAndMembership() throws Exception
    {
        JAZNUserManager m = um("", "");
        // A plain name looks in the default realm and realm/name in the named realm; carol is
        // found without a realm only once a parent whose default is other.org is set.
        assertEquals("alice", m.getUser("alice").getName());
        assertNotNull(m.getUser("other.org/carol"));
        assertNull(m.getUser("carol"));
        m.setParent(um("", "", "realm.default=other.org"));
        assertEquals("carol", m.getUser("carol").getName());

        User unauth = m.getUser(Env.UNAUTH_USER);
        assertTrue(unauth instanceof UnauthenticatedUser);
        assertTrue(unauth.isMemberOf(m.getGroup("public")));
        assertFalse(unauth.isMemberOf(m.getGroup("staff")));

        User alice = m.getUser("alice"), bob = m.getUser("bob");
        assertTrue(alice.authenticate("secret"));
        assertFalse(alice.authenticate("wrong"));
        assertTrue(alice.isMemberOf(m.getGroup("staff")));
        assertTrue(alice.isMemberOf(m.getGroup("public")));
        assertFalse(alice.isMemberOf(m.getGroup("admins")));
        // bob is in staff only through admins being a member of staff, which needs rbac.hierarchy
        // on, as it is by default.
        assertTrue(bob.isMemberOf(m.getGroup("example.com/staff")));
        // the role of the group's own realm, not the default realm's role of that name
        assertTrue(m.getUser("other.org/carol").isMemberOf(m.getGroup("other.org/staff")));
        assertFalse(alice.isMemberOf(m.getGroup("other.org/staff")));

        JAZNUserManager flat = um("", "", "rbac.hierarchy=false");
        // With the hierarchy off only direct membership counts: bob is in admins but not staff.
        assertTrue(flat.getUser("bob").isMemberOf(flat.getGroup("admins")));
        assertFalse(flat.getUser("bob").isMemberOf(flat.getGroup("staff")));

        assertEquals("anonymous", m.getAnonymousUser().getName());
    }

    @Test
    public void countsAndPages() throws Exception
    {
        JAZNUserManager m = um("", "");
        // Only the default realm counts: 3 users and 2 roles, carol excluded.
        assertEquals(3, m.getUserCount());
        assertEquals(2, m.getGroupCount());
        // Names appear sorted and the range ends before its second index: users alice, anonymous,
        // bob from 1 to 3 give anonymous, bob, and groups from 0 give admins first.
        List users = m.getUsers(1, 3), groups = m.getGroups(0, 2);
        assertEquals("anonymous", ((User) users.get(0)).getName());
        assertEquals("bob", ((User) users.get(1)).getName());
        assertEquals("admins", ((JAZNGroupAdaptor) groups.get(0)).getName());
    }

    @Test
    public void storeCreateAndRefresh() throws Exception
    {
        JAZNUserManager m = um("", "");
        // The added user must survive store: a second manager reading the same deployment finds
        // dave with password d.
        rum(m).getDefaultRealm().addUser(new RealmUser("dave", "d"));
        m.store();
        File data = new File(rum(m).getJAZNConfig().getDeploymentURL().toURI().resolve("jazn-data.xml"));
        assertTrue(new JAZNUserManager(new JAZNConfig(rum(m).getJAZNConfig().getDeploymentURL()))
            .getUser("dave").authenticate("d"));

        // create must write the data to the URL's output stream and close it; the overridden close
        // records that.
        final boolean[] closed = { false };
        final ByteArrayOutputStream out = new ByteArrayOutputStream() {
            public void close() { closed[0] = true; }
        };
        // A URL with its own handler lets create write into memory without a real protocol.
        m.create(new URL(null, "mem:data", new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                return new URLConnection(u) {
                    public void connect() { }
                    public OutputStream getOutputStream() { return out; }
                };
            }
        }));
        assertTrue(out.toString("UTF-8").contains("<name>dave</name>"));
        assertTrue(closed[0]);

        assertFalse(m.isOutOfSync());
        Files.writeString(data.toPath(), DATA.replace("carol", "eve"));
        // Moving the file time forward 5000 ms makes it differ from the loaded file's time even on
        // file systems with coarse timestamps; refresh then reloads the changed data and clears
        // the out-of-sync state.
        data.setLastModified(data.lastModified() + 5000);
        assertTrue(m.isOutOfSync());
        assertNull(m.getUser("other.org/eve"));
        m.refresh();
        assertNotNull(m.getUser("other.org/eve"));
        assertFalse(m.isOutOfSync());
    }

    @Test
    public void installFilter() throws Exception
    {
        // A filter is installed when an auth method comes from the web app config or the
        // auth.method property, and not when dynamic role mapping is on.
        assertTrue(um("", "").installFilter(new JAZNWebAppConfig("BASIC")));
        assertTrue(um("", "", "auth.method=BASIC").installFilter(null));
        assertFalse(um("", "", "role.mapping.dynamic=true").installFilter(new JAZNWebAppConfig("BASIC")));
        File home = Files.createTempDirectory("oh").toFile();
        new File(home, "config").mkdirs();
        // With OCA.LaunchSuccess=true in ias.properties, a deployment under the ocaapp path
        // installs the filter with no method, while any other deployment does not.
        Files.writeString(new File(home, "config/ias.properties").toPath(), "OCA.LaunchSuccess=true\n");
        System.setProperty("oracle.home", home.getPath());
        try {
            assertTrue(um("j2ee/oca/application-deployments/ocaapp", "").installFilter(null));
            assertFalse(um("j2ee/oca/application-deployments/other", "").installFilter(null));
        } finally {
            // oracle.home is a JVM-wide property, so it is cleared even when an assertion fails.
            System.clearProperty("oracle.home");
        }
    }
}
