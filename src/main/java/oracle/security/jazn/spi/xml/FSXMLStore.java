package oracle.security.jazn.spi.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.util.Hashtable;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNException;
import oracle.security.jazn.JAZNInitException;
import oracle.security.jazn.JAZNRuntimeException;
import oracle.security.jazn.action.GetJAZNConfigPropertyAction;
import oracle.security.jazn.util.Env;
import oracle.security.jazn.util.Misc;

/**
 * File system implementation of the default XML store.
 * This implementation persists the XML data into files in the file system.
 *
 * @see XMLStore
 */
public class FSXMLStore implements XMLStore {


    /**
     * IDs start at 0 and grow by one for each constructed store.
     */
    private static final long nextID() {
        return s_counter++;
    }
    private static long s_counter = 0;


    private long _id;

    // JAZN metadata.
    JAZNConfig _config;   
    URL _jaznDataFileURL;
    File _jaznDataFile;
    long _lastModified;


    /**
     * Ctor loads some parameters (including, policy location) from JAZNConfig
     * object.
     */
    public FSXMLStore() {
        this(null);
    }

    
    /**
     * Ctor loads some parameters (including, policy location) from JAZNConfig
     * object.
     */
    public FSXMLStore(JAZNConfig config) {
        if (config == null) {
            this._config = JAZNConfig.getJAZNConfig();
        } else {
            this._config = config;
        }

        // Location order: an explicit location URL first, then the location path resolved against
        // the deployment URL, then the configured or default store file name resolved the same
        // way.
        _jaznDataFileURL = _config.getLocationURL();
        if (_jaznDataFileURL == null) {
            try {
                String locationPath = _config.getLocationPath();
                if (locationPath != null) {
                    // jazn-location-path property is specified; resolve it
                    // against the deployment URL.
                    _jaznDataFileURL = 
                        Misc.getURL(_config.getDeploymentURL(), 
                            locationPath);
                } else {
                    // Searching for default file under MBeans.
                    _jaznDataFileURL = 
                        Misc.getURL(_config.getDeploymentURL(), 
                            getJAZNProperty(Env.XML_STORE_FS_JAZN, 
                                Env.XML_STORE_FS_JAZN_DEFAULT));
                }
            } catch (Exception e) {
                // Any resolution failure aborts construction with a JAZNInitException.
                e.printStackTrace();
                throw new JAZNInitException(e.getMessage(), e);
            }
        }
        resetFileAccessInfo();
        
        _id = nextID();
    }


    // No initialization is needed.
    public void init(Hashtable ctx) throws JAZNException {
    }


    // Private Routine: getJAZNConfig
    private final JAZNConfig getJAZNConfig() {
        return _config;
    }


    /**
     * Get the URL to the JAZN data file.
     */
    public final URL getJAZNDataURL() {
        return _jaznDataFileURL;
    }


    private String getJAZNProperty(String key, String defaultValue) {
        return (String)AccessController.doPrivileged(
            new GetJAZNConfigPropertyAction(getJAZNConfig(), key,
                defaultValue));
    }


    /**
     * Lazily load the data file.
     */
    public synchronized File getJAZNDataFile() {
        // The file is derived from the URL path even when the URL is not a file: URL.
        try {
            if (_jaznDataFile == null) {
                _jaznDataFile = new File(decode(getJAZNDataURL().getFile()));
            }
        } catch (Exception e) {
            throw new JAZNRuntimeException(e.getMessage(), e);
        }
        return _jaznDataFile;
    }


    // Resets the access status flags of the FS file pointed to by the
    // jazn-location property that we are acting upon.
    protected void resetFileAccessInfo() {
        // Only file: URLs are tracked for changes. For any other protocol the file is null, so
        // isOutOfSync always returns false.
        if (_jaznDataFileURL != null && 
            _jaznDataFileURL.getProtocol().equals("file")) {
            _jaznDataFile = new File(decode(_jaznDataFileURL.getFile()));
            _lastModified = _jaznDataFile.lastModified();
        } else {
            _jaznDataFile = null;
            _lastModified = -1;
        }
    }


    /**
     * Sets the out-of-sync state for the internal XMLStore state. If set true,
     * the file is considered as out-of-sync from the expected state. If set
     * false, the file is considered as in-sync with the expected state.
     */
    public synchronized void setOutOfSyncBit(boolean outOfSync) {
        // With -1 stored, isOutOfSync reports true for a tracked file until its time is recorded
        // again.
        if (outOfSync) {
            _lastModified = -1;
        } else if (_jaznDataFile != null) {
            _lastModified = _jaznDataFile.lastModified();
        }
    }


    /**
     * Returns the out-of-sync state of the XMLStore. See
     * <code>setOutOfSyncBit</code> method.
     */
    public synchronized boolean isOutOfSync() {
        if (_jaznDataFile == null) {
            return false;
        }
        return _jaznDataFile.lastModified() != _lastModified;
    }


    /**
     * Forces the next synchronization between the underlying file state and
     * the internal XMLStore state representation.
     */
    public synchronized void invalidate() {
        setOutOfSyncBit(true);
    }


    /**
     * Returns a reader allowing read access to the internal XMLStore state
     * representation.
     */
    public synchronized Reader getJAZNReader() throws JAZNException {
        try {
            InputStreamReader isReader = 
                new InputStreamReader(_jaznDataFileURL.openStream(), "UTF-8");
            // The timestamp is taken after the stream opens, so the data now being read counts as
            // in sync.
            resetFileAccessInfo();
            return isReader;
        } catch (IOException ioe) {
            // I/O failures surface as an IllegalStateException, not as a JAZNException.
            throw new IllegalStateException(ioe.getMessage());
        }
    }


    /**
     * Returns a writer allowing write access to the internal XMLStore state
     * representation.
     */
    public synchronized Writer getJAZNWriter() throws JAZNException {
        try {
            // Default to a file URL.
            String filename = decode(_jaznDataFileURL.toString().substring(5));
            // The file name is the URL text after its first five characters, so the URL must start
            // with "file:". For example, "file:/my%20data/jazn-data.xml" gives
            // "/my data/jazn-data.xml".
            // Opening the stream creates or truncates the file.
            FileOutputStream fos = new FileOutputStream(filename);
            OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
            // The recorded time is that of the freshly truncated file. Writes made through the
            // returned writer change the file's time afterwards.
            resetFileAccessInfo();
            return writer;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage());
        }
    }


    // Decodes %XX escapes in a URL path as URL.openStream does; a '+' stays a '+'.
    private static String decode(String path) {
        return URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
    }


    public String toString() {
        StringBuffer s = new StringBuffer("{FSXMLStore ");
        s.append(_jaznDataFileURL);
        s.append("}");
        return s.toString();
    }
}
