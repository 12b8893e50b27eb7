package oracle.security.jazn.util;

/**
 * An RC4 keystream, as SeedGenerator mixes its entropy with it.
 */
final class ORC
{
    private byte[] _s = new byte[256];
    private int _i;
    private int _j;

    /**
     * Keys the stream with the first len bytes of key.
     */
    void setKey(byte[] key, int len)
    {
        for (int k = 0; k < 256; k++)
            _s[k] = (byte) k;
        _i = _j = 0;
        addKey(key, len);
    }

    /**
     * Mixes the first len bytes of key into the current state, as the RC4 key schedule does.
     */
    void addKey(byte[] key, int len)
    {
        if (len <= 0)
            return;
        int j = 0;
        for (int k = 0; k < 256; k++) {
            j = (j + _s[k] + key[k % len]) & 255;
            byte t = _s[k];
            _s[k] = _s[j];
            _s[j] = t;
        }
    }

    /**
     * XORs the next len keystream bytes over buf.
     */
    void xor(byte[] buf, int len)
    {
        for (int k = 0; k < len; k++) {
            _i = (_i + 1) & 255;
            _j = (_j + _s[_i]) & 255;
            byte t = _s[_i];
            _s[_i] = _s[_j];
            _s[_j] = t;
            buf[k] ^= _s[(_s[_i] + _s[_j]) & 255];
        }
    }
}
