/*
 * Tests where FSXMLStore finds its data file, how it reads, writes and notices outside changes,
 * when PersistableObject writes through, and how the XML grant and code source objects read and
 * write their elements. The config helper writes a <jazn> file into the test's own temporary
 * folder, so relative data locations resolve in that folder. The last test checks that &, < and >
 * in names, credentials and URLs come back intact after a persist and a reload.
 */
package oracle.security.jazn.spi.xml;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.CodeSource;
import java.security.cert.Certificate;
import java.util.PropertyPermission;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.security.jazn.JAZNConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLLayerTest
{
    /**
     * TemporaryFolder gives each test a fresh root and deletes it afterwards, so data files never
     * carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private JAZNConfig config(String attrs, String props) throws Exception
    {
        File xml = tmp.newFile();
        write(xml, "<jazn " + attrs + ">" + props + "</jazn>");
        // The config is built from the file's URL, and relative locations resolve next to that
        // file, as the tests below show.
        return new JAZNConfig(xml.toURI().toURL());
    }

    private static void write(File f, String s) throws Exception
    {
        Writer w = new FileWriter(f);
        w.write(s);
        w.close();
    }

    private static Node parse(String s) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().
            parse(new InputSource(new StringReader(s))).getDocumentElement();
    }

    @Test
    public void storeFindsItsFileByUrlByPathAndByDefaultName() throws Exception
    {
        File dir = tmp.getRoot();
        File other = new File(tmp.newFolder(), "other.xml");
        assertEquals(other.toURI().toURL(),
            new FSXMLStore(config("location=\"" + other.toURI() + "\"", "")).getJAZNDataURL());
        assertEquals(new File(dir, "data.xml").toURI().toURL(),
            new FSXMLStore(config("location=\"data.xml\"", "")).getJAZNDataURL());
        // With neither a location nor the property, the store falls back to jazn-data.xml next to
        // the config.
        assertEquals(new File(dir, "jazn-data.xml").toURI().toURL(),
            new FSXMLStore(config("", "")).getJAZNDataURL());
        // With no location attribute, the xml.store.fs.jazn property names the file.
        assertEquals(new File(dir, "mine.xml").toURI().toURL(), new FSXMLStore(config("",
            "<property name=\"xml.store.fs.jazn\" value=\"mine.xml\"/>")).getJAZNDataURL());
    }

    @Test
    public void storeReadsWritesAndSeesOutsideChanges() throws Exception
    {
        // The space in the folder name checks that the file URI, with the space encoded, still
        // maps to the right path.
        File data = new File(tmp.newFolder("my data"), "data.xml");
        write(data, "<jazn-data/>");
        FSXMLStore store = new FSXMLStore(config("location=\"" + data.toURI() + "\"", ""));
        assertEquals("<jazn-data/>", new BufferedReader(store.getJAZNReader()).readLine());
        assertFalse(store.isOutOfSync());

        Writer w = store.getJAZNWriter();
        // The non-ASCII character only reads back equal if the writer and the reader use the same
        // encoding.
        w.write("<jazn-data>\u00e9</jazn-data>");
        w.close();
        assertEquals("<jazn-data>\u00e9</jazn-data>", new BufferedReader(store.getJAZNReader()).readLine());
        store.setOutOfSyncBit(false);
        assertFalse(store.isOutOfSync());

        // Moving the time back, not forward, still counts as out of sync, so the check looks for
        // any change, not only a newer file.
        data.setLastModified(data.lastModified() - 10000);
        assertTrue(store.isOutOfSync());
    }

    @Test
    public void persistableObjectWritesThroughOnlyInModeAll() throws Exception
    {
        File data = new File(tmp.getRoot(), "data.xml");
        JAZNConfig all = config("location=\"data.xml\"",
            "<property name=\"persistence\" value=\"ALL\"/>");
        // In ALL mode, conditionalPersist writes data.xml at once and leaves the provider no
        // longer dirty.
        new PersistableObject(all).conditionalPersist();
        assertTrue(data.exists());
        assertFalse(all.getJAZNProvider().isDirty());

        data.delete();
        PersistableObject exit = new PersistableObject(config("location=\"data.xml\"",
            "<property name=\"persistence\" value=\"NONE\"/>"));
        // In NONE mode nothing is written and the object stays dirty.
        exit.conditionalPersist();
        assertFalse(data.exists());
        assertTrue(exit.isDirty());
    }

    @Test
    public void grantEntryReadsAndWritesItsXml() throws Exception
    {
        // The property is read when a ${test.home} URL is expanded, and it stays set after this
        // test.
        System.setProperty("test.home", "/opt/app");
        String grant = "<grant><grantee>"
            + "<principals><principal><class>p.Role</class><name>staff</name></principal></principals>"
            + "<codesource><url>file:${test.home}/lib/-</url></codesource></grantee>"
            + "<permissions>"
            + "<permission><class>java.util.PropertyPermission</class><name>user.home</name><actions>read</actions></permission>"
            + "<permission><class>no.such.Permission</class><name>x</name></permission>"
            + "</permissions></grant>";
        XMLGrantEntry entry = new XMLGrantEntry(null, parse(grant));
        // The unknown permission class does not stop the grant from loading, and the
        // PropertyPermission grants read only.
        assertTrue(entry.getPermissions().implies(new PropertyPermission("user.home", "read")));
        assertFalse(entry.getPermissions().implies(new PropertyPermission("user.home", "write")));

        StringWriter w = new StringWriter();
        entry.writeXML(w);
        String out = w.toString();
        // writeXML keeps the unexpanded ${test.home} form and the unknown class, so writing the
        // grant back loses neither.
        assertTrue(out.contains("<url>file:${test.home}/lib/-</url>"));
        assertTrue(out.contains("<class>p.Role</class>"));
        assertTrue(out.contains("<class>no.such.Permission</class>"));
        // Once newlines and their surrounding whitespace are stripped, the output equals the input
        // exactly, element order and names included.
        assertEquals(grant, out.replaceAll("\\s*\n\\s*", ""));

        XMLCodeSource cs = new XMLCodeSource(null,
            parse("<codesource><url>file:${test.home}/lib/-</url></codesource>"));
        // getCodeSource expands ${test.home} with the system property set above.
        assertEquals("file:/opt/app/lib/-", cs.getCodeSource().getLocation().toString());

        StringWriter any = new StringWriter();
        // A code source with a null location must write no url element at all.
        new XMLCodeSource(null, new CodeSource(null, (Certificate[])null)).writeXML(any);
        assertFalse(any.toString().contains("<url>"));
    }

    @Test
    public void markupCharactersSurviveStoreAndReload() throws Exception
    {
        // The stored data holds &, < and > as entities.
        write(new File(tmp.getRoot(), "data.xml"), "<jazn-data><jazn-realm><realm><name>r</name><users>"
            + "<user><name>R&amp;D</name><credentials>a&lt;b&amp;c</credentials></user></users></realm>"
            + "</jazn-realm><jazn-policy><grant><grantee><principals><principal><class>p.Role</class>"
            + "<name>R&amp;D</name></principal></principals><codesource><url>file:/R&amp;D/-</url>"
            + "</codesource></grantee><permissions><permission>"
            + "<class>java.security.AllPermission</class><name>&lt;all permissions&gt;</name>"
            + "<actions>&lt;all actions&gt;</actions></permission></permissions></grant></jazn-policy></jazn-data>");
        ((XMLJAZNProvider) config("location=\"data.xml\"", "").getJAZNProvider()).persist();

        // A second config reads back the file that persist wrote.
        XMLJAZNProvider back = (XMLJAZNProvider) config("location=\"data.xml\"", "").getJAZNProvider();
        // The name and the credential come back unescaped, so persist must escape them again for
        // the file to parse on reload.
        assertTrue(back.getRealmManager().getRealm("r").getUser("R&D").authenticate("a<b&c"));
        StringWriter w = new StringWriter();
        back.writeXML(w);
        // writeXML escapes the markup characters again on output.
        assertTrue(w.toString().contains("<name>R&amp;D</name>"));
        assertTrue(w.toString().contains("<name>&lt;all permissions&gt;</name>"));
        assertTrue(w.toString().contains("<url>file:/R&amp;D/-</url>"));
    }
}
