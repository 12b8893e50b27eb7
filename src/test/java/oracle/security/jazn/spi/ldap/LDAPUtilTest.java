/*
 * Exercises LDAPUtil's directory operations against a fresh in-memory directory that setUp makes
 * and tearDown shuts down for every test, so entries written or deleted in one test never reach
 * another. The config allows 3 connect attempts with 300 ms between them, and the two connection
 * tests depend on these numbers. In one of them the server comes back inside that window; in the
 * other it stays down and the call must fail only after the retries are spent. Results are mostly
 * checked directly on dir.server rather than read back through util.
 */
package oracle.security.jazn.spi.ldap;

import static org.junit.Assert.*;

import java.util.Collections;

import javax.naming.CommunicationException;
import javax.naming.directory.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LDAPUtilTest
{
    static final String BASE = "cn=OracleContext";
    static final String DAS = "cn=DAS,cn=Products," + BASE;
    static final String USERS = "cn=Users,o=acme,cn=Realms," + BASE;
    static final String JDOE = "uid=jdoe," + USERS;
    // as LDAPUtil.main and the trusted group spell it
    static final String DASAPP = "orclApplicationCommonName=DASApp, cn=DAS, cn=Products,cn=OracleContext";
    static final String DUMAPP = "orclApplicationCommonName=DumApp1," + DAS;

    TestDirectory dir;
    LDAPUtil util;

    @Before
    public void setUp() throws Exception
    {
        dir = new TestDirectory();
        // 3 attempts with 300 ms sleeps give at least two sleeps, 600 ms, before a call gives up,
        // which connectionLostForGood measures.
        util = LDAPUtil.getLDAPUtil(dir.config("ldap.connect.max.retry", "3", "ldap.connect.sleep", "300"));
    }

    @After
    public void tearDown()
    {
        dir.close();
    }

    @Test
    public void createAndBind() throws Exception
    {
        util.createSubcontext("cn=a," + BASE, new BasicAttributes("cn", "a", true));
        // A null object still creates the entry from the attributes alone.
        util.bind("cn=b," + BASE, null, new BasicAttributes("cn", "b", true));
        assertNotNull(dir.server.getEntry("cn=a," + BASE));
        assertNotNull(dir.server.getEntry("cn=b," + BASE));
    }

    @Test
    public void searchForms() throws Exception
    {
        SearchControls sc = new SearchControls();
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // A subtree search from the root must find the user by its Kerberos principal attribute
        // alone.
        SearchResult r = (SearchResult) util.search(BASE, "krbprincipalname=jdoe@EXAMPLE.COM", sc).next();
        assertEquals(JDOE, r.getNameInNamespace());
        Attributes match = new BasicAttributes("krbprincipalname", "jdoe@EXAMPLE.COM", true);
        assertEquals(JDOE, ((SearchResult) util.search(USERS, match).next()).getNameInNamespace());
        // Asking only for uid must return just that attribute, hence the size of 1.
        Attributes a = ((SearchResult) util.search(USERS, match, new String[] { "uid" }).next()).getAttributes();
        assertEquals("jdoe", a.get("uid").get());
        assertEquals(1, a.size());
    }

    @Test
    public void list() throws Exception
    {
        // countEntriesBelow counts USERS itself, so subtracting one leaves the entries under it;
        // list must return each of those but not USERS.
        assertEquals(dir.server.countEntriesBelow(USERS) - 1, Collections.list(util.list(USERS)).size());
    }

    @Test
    public void getAndModifyAttributes() throws Exception
    {
        util.modifyAttributes(JDOE, new ModificationItem[] {
            new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("cn", "J")) });
        util.modifyAttributes(JDOE, DirContext.ADD_ATTRIBUTE, new BasicAttributes("mail", "j@x", true));
        Attributes a = util.getAttributes(JDOE, new String[] { "cn" });
        assertEquals("J", a.get("cn").get());
        // Naming cn limits the result to that single attribute, even though the entry now also has
        // mail.
        assertEquals(1, a.size());
        assertEquals("j@x", util.getAttributes(JDOE).get("mail").get());
    }

    @Test
    public void destroySubcontext() throws Exception
    {
        util.destroySubcontext(JDOE);
        assertNull(dir.server.getEntry(JDOE));
    }

    @Test
    public void retriesWhileConnectionIsBack() throws Exception
    {
        util.getAttributes(BASE);
        // Passing true also closes open connections, so the next call must reconnect.
        dir.server.shutDown(true);
        // The server listens again on the same port after 400 ms; with 300 ms between attempts,
        // the attempts at about 0 and 300 ms fail and the one at about 600 ms succeeds.
        new Thread(() -> {
            try {
                Thread.sleep(400);
                dir.server.startListening();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        assertNotNull(util.getAttributes(BASE).get("cn"));
    }

    @Test
    public void connectionLostForGood() throws Exception
    {
        util.getAttributes(BASE);
        dir.server.shutDown(true);
        long start = System.currentTimeMillis();
        assertThrows(CommunicationException.class, () -> util.list(BASE));
        // Three failed attempts with two 300 ms sleeps between them take at least 600 ms, which
        // shows the retries really ran.
        assertTrue(System.currentTimeMillis() - start >= 600);
    }

    @Test
    public void bulkDeleteSubtree() throws Exception
    {
        String products = "cn=Products," + BASE;
        // countEntriesBelow includes products itself, so rest is what must remain once the whole
        // subtree, its top entry included, is gone.
        int rest = dir.server.countEntries() - dir.server.countEntriesBelow(products);
        util.bulkDelete(products);
        assertEquals(rest, dir.server.countEntries());
    }

    @Test
    public void extractName()
    {
        assertEquals("app1", LDAPUtil.extractName("cn=app1,cn=Products", "cn"));
        // A DN with only one component still yields its value, and a null DN gives null instead of
        // an exception.
        assertEquals("app1", LDAPUtil.extractName("cn=app1", "cn"));
        assertNull(LDAPUtil.extractName(null, "cn"));
    }

    @Test
    public void isAppTrusted() throws Exception
    {
        assertTrue(util.isAppTrusted(DASAPP));
        assertFalse(util.isAppTrusted(DUMAPP));
        // unescaped, the * of this DN would match DASApp's membership
        String star = DASAPP.replace("DASApp", "*");
        Attributes a = new BasicAttributes("orcltrustedapplicationgroup", "cn=Trusted Applications," + DAS, true);
        // This entry carries the trusted group attribute, yet isAppTrusted must still answer false
        // for it.
        util.createSubcontext(star, a);
        assertFalse(util.isAppTrusted(star));
    }

    @Test
    public void getVerifier() throws Exception
    {
        // The expected verifier is the value stored for DumApp1 in the directory's LDIF.
        assertEquals("c2VjcmV0LXZlcmlmaWVy", util.getVerifier(DUMAPP));
        util.modifyAttributes(DUMAPP, DirContext.REPLACE_ATTRIBUTE, new BasicAttributes("authpassword;oid", "{X}c2Vj", true));
        // Once authpassword;oid holds a value in a different form, getVerifier returns null rather
        // than that value.
        assertNull(util.getVerifier(DUMAPP));
    }
}
