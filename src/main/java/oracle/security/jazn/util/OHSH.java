package oracle.security.jazn.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 message digest, as SecureRandom uses it.
 */
final class OHSH
{
    private MessageDigest _md;

    OHSH()
    {
        try {
            _md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    void update(byte[] input)
    {
        _md.update(input);
    }

    /**
     * Finishes the digest, copies up to len of its 20 bytes into buf at offset and resets.
     * Returns the number of bytes copied.
     */
    int digest(byte[] buf, int offset, int len)
    {
        byte[] d = _md.digest();
        int n = Math.min(len, d.length);
        System.arraycopy(d, 0, buf, offset, n);
        return n;
    }

    void reset()
    {
        _md.reset();
    }
}
