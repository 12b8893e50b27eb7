/*
 * Canonicalizes file: code bases, so that different spellings of one path become one code source
 * that keeps the original certificates.
 */
package oracle.security.jazn.spi;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;

import oracle.security.jazn.util.Dbg;

/**
 * Policy helpers.
 */
public class PolicyUtil
{
    /**
     * Makes a file: code base canonical, keeping a trailing "/", "/*" or "/-". Other code
     * sources are returned as they are.
     */
    public static CodeSource canonicalizeCodebase(CodeSource cs, boolean extractSignerCerts)
    {
        URL u = (cs == null) ? null : cs.getLocation();
        if (u == null || !u.getProtocol().equals("file"))
            return cs;

        try {
            String path = u.getFile().replace('/', File.separatorChar);
            String suffix = "";
            if (path.endsWith(File.separator + "-") || path.endsWith(File.separator + "*")) {
                suffix = path.substring(path.length() - 2);
                path = path.substring(0, path.length() - 2);
            } else if (path.endsWith(File.separator)) {
                // The trailing separator stays in path, but getCanonicalPath drops it, so it is
                // restored through suffix.
                suffix = File.separator;
            }
            String canonical = new File(path).getCanonicalPath();
            // When the canonical path itself ends in a separator, as the root "/" does, the
            // suffix's leading separator is dropped: "/-" becomes "-", giving "/-" and not "//-".
            if (suffix.length() > 0 && canonical.endsWith(File.separator))
                suffix = suffix.substring(1);
            String spec = (canonical + suffix).replace(File.separatorChar, '/');
            return new CodeSource(new URL("file", "", spec), cs.getCertificates());
        } catch (IOException e) {
            if (Dbg.LOG) e.printStackTrace();
            // When canonicalizing fails, or the URL cannot be built, the caller gets its own code
            // source back.
            return cs;
        }
    }
}
