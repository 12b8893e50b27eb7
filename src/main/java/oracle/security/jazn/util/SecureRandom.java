/*
 * Produces random ints and bytes for java.util.Random callers, either by handing each call to a
 * JCE SHA1PRNG instance (_real) or by an internal generator that repeatedly digests a 20-byte
 * _state through _hash. The internal path takes 20-byte seed chunks from a static 256-byte master
 * seed that SeedGenerator fills. It picks their offsets without repetition through the static
 * _mask permutation, which is shuffled at most once, after SeedGenerator's background seeding
 * finishes. next, nextBytes and setSeed all lead into engineNextBytes or init, and small reads are
 * served from a 20-byte _cache.
 */
package oracle.security.jazn.util;

import java.util.Random;

/*
 * Random number generator backed either by the JCE SHA1PRNG or by an
 * internal hash based generator
 */
public final class SecureRandom extends Random {
    //-------------------------------------------------------------------
    private final static int     DIGEST_SIZE  = 20;
    private final static int     MAX_SEED_LEN = 256;
    private final static int     MY_SEED_LEN  = DIGEST_SIZE;

    /**
     * Set at class load and by forceJCA, and read only by the constructor, so a change affects
     * only instances created afterwards.
     */
    private static boolean       _jce;

    /**
     * Number of chunk offsets (256 - 20 = 236), so the largest offset, 235, plus a 20-byte copy
     * still fits in _masterSeed.
     */
    private final static int     SEED_BOUNDARY = MAX_SEED_LEN - DIGEST_SIZE;

    private final static int     SEED_ENTROPY = -0x8000;
    private final static int     SEED_CYCLE   = 0x8000;
    private final static int     MASK_ENTROPY = -0x80000;
    private final static int     MASK_CYCLE   = 0x80000;

    /**
     * Shared pool, refilled from _sg each time every _mask offset has been drawn once.
     */
    private static byte[]        _masterSeed;
    /**
     * Permutation of the offsets 0..235; getSeedChunk moves each drawn entry to the tail so that
     * no offset repeats within a refill.
     */
    private static byte[]        _mask;

    /**
     * Once true, later instances skip the shuffle and checkMix reseeds them at once.
     */
    private static boolean       _mixin   = false;
    private static int           _mixCount = 1;

    private static SeedGenerator _sg;

    /**
     * Bytes served by next and by short nextBytes calls; _cursor indexes the next unused byte, and
     * 20 means the cache is empty.
     */
    private byte[]               _cache;
    private int                  _cursor;

    private byte[]               _state;
    private int                  _current;
    private OHSH                 _hash;
    /**
     * Running byte count of the internal path; crossing its 32 KiB and 512 KiB boundaries triggers
     * reseeding.
     */
    private int                  _count;
    private java.util.Random     _myrnd;

    /**
     * Byte count at which checkMix next tries the shuffle; it doubles after each failed try.
     */
    private int                  _mixNext = 1;
    private boolean              _mixDone = false;

    /**
     * Fields with initializers, such as this one, _mixNext and _mixDone, are assigned only after
     * the base Random constructor returns; _hash, _cache and _state keep what init built during
     * that constructor's setSeed call.
     */
    private java.security.SecureRandom _real = null;


    // must be called before the seed generator is created
    public final static synchronized boolean setSunLoops (int numloops)
    {
        // The seeder count is fixed when the SeedGenerator is built, so changes are refused once
        // it exists; zero makes it finish at once using its own Random.
        if (numloops < 0)
            return false;
        if (_sg != null)
            return false;
        _mixCount = numloops;
        return true;
    }

  /**
   * Check for availibility of JCE implementation of RNG
   */
    public final static boolean forceJCA (boolean useJCE)
    {
        // Stores the request, then falls back to false if SHA1PRNG cannot be obtained; the
        // returned value is what later constructors read.
        _jce = useJCE;
        if (_jce) {
            try {
                _jce = (java.security.SecureRandom.getInstance("SHA1PRNG") != null);
            }
            catch (Throwable t) {
                _jce = false;
            }
        }

        return _jce;
    }

  /**
   * return an integer with "bits" random signifcant bits
   */
    protected final int next(int bits)
    {
        int i = 0;
        // Zero or negative bits return 0, and more than 32 is capped at 32.
        if (bits <= 0) return i;

        if (bits > 32) bits = 32;

        if (_real != null) {

                // keep only the low "bits" bits
                int j = -1;
                // The unsigned shift keeps the low bits set: 5 bits gives 0x1F, and 32 bits shifts
                // by zero and keeps all bits.
                j >>>= (32 - bits);

                return j & (_real.nextInt());
        }
        //----------------------------------------------------------------------
        else {
            if (! _mixDone)
                checkMix((bits + 7) / 8);

            // Bits are rounded up to bytes (12 bits need 2); if too few remain, the whole cache is
            // refilled and its leftover bytes are dropped.
            if ((bits + 7) / 8 > _cache.length - _cursor )
                 engineNextBytes(_cache, 0, DIGEST_SIZE);
            //-----------------------------------------------------------------------------
            switch(bits % 8)
            {
                // The partial byte comes first as the high part, then full bytes shift in below
                // it: for 12 bits, 4 bits of one byte land in bits 8..11 and the next byte fills
                // bits 0..7.
                case 1: i |= (1 & _cache[_cursor++]);       break;
                case 2: i |= (3 & _cache[_cursor++]);       break;
                case 3: i |= (7 & _cache[_cursor++]);       break;
                case 4: i |= (15 & _cache[_cursor++]);      break;
                case 5: i |= (31 & _cache[_cursor++]);      break;
                case 6: i |= (63 & _cache[_cursor++]);      break;
                case 7: i |= (127 & _cache[_cursor++]);     break;
            };
         //----------------------------------------------------------------------------
        for(int q = bits/8 ; q-- > 0 ;)
        i = (i << 8) | (255 & _cache[_cursor++]);
        return i;
        }
        //----------------------------------------------------------------------
    }

    public final void nextBytes (byte[] bytes)
    {
        if (_real != null) {
            _real.nextBytes(bytes);
        }
        else {
            engineNextBytes (bytes, 0, bytes.length);
	}
    }

    public final void setSeed (long seed)
    {
        if (_real != null) {
            _real.setSeed(seed);
        }
        else {
            // Bytes are written low byte first until the value reaches 0, so 0x0102 gives 2, 1 and
            // then zeros; a negative seed never reaches 0 under the arithmetic shift, so it fills
            // all 32 bytes, the upper ones with 0xFF.
            byte[] b = new byte[32];
            int i = 0;
            for (; i < b.length && seed != 0; seed >>= 8) {
                b[i++] = (byte)seed;
            }
            setSeed(b);
        }
    }

    public final void setSeed (byte[] seed)
    {
        if (_real != null) {
            _real.setSeed(seed);
        }
        else {
            engineSetSeed(seed);
        }
    }

    public SecureRandom ()
    {
        // If SHA1PRNG cannot be created, the instance keeps the internal generator, which the base
        // constructor has already seeded.
        if (_jce) {
            try {
                _real = java.security.SecureRandom.getInstance("SHA1PRNG");
            } catch (java.lang.Exception e) {
                _real = null;
            }
        }
    }

//-----------------------------------------------------------------------------
    private final static synchronized boolean mixMask () {
        // Returns false while SeedGenerator is still seeding, so checkMix tries again later.
        if (_mixin) return true;

        if (! _sg.isDone()) { return false; }

        // Each position i swaps with a position from 0 to i, chosen by the seeder generators.
        for (int i = 1; i < _mask.length; i++) {
            int j = _sg.nextInt(i+1);
            byte k = _mask[i];
            _mask[i] = _mask[j];
            _mask[j] = k;
        }

        // Zero makes the next getSeedChunk refill the pool and draw from the shuffled mask.
        _rem = 0;
        _mixin = true;

        return true;
    }

    private final static synchronized void getSeedChunk (int guide, byte[] b)
    {
        if (_rem == 0) {
            if (_sg == null)
                _sg = new SeedGenerator(_mixCount);
            _sg.nextBytes(_masterSeed);
            _rem = _mask.length;
        }

        int i = -1;
        // Java's remainder keeps the sign of guide, so negative values are moved into range: with
        // _rem 236, a guide of -5 gives 231.
        if ((i = guide % _rem) < 0)   i += _rem;
        
        byte   k = _mask[i];
            _mask[i] = _mask[--_rem];
            _mask[_rem] = k;

            // Masking turns the signed byte into 0..235, and b is the 20-byte cache, so the copy
            // ends inside the pool.
            System.arraycopy(_masterSeed, 255 & k, b, 0, b.length);

        }


        // these are not synchronized
//-----------------------------------------------------------------------------
    private final void checkMix (int len)
    {
        if (_cache == null)  init (null);

        // On success the instance reseeds through the new mask; on failure the threshold doubles
        // (1, 2, 4, ...), and trying stops once doubling overflows to zero or below.
        if (! _mixDone && _count + len >= _mixNext) {
            if ((_mixDone = mixMask())) {
                init(null);
            }
            else if ((_mixNext <<= 1) <= 0) {
                  _mixDone = true;
            }
        }
    }

//-----------------------------------------------------------------------------
    static {
        boolean jce = false;
        try {
            java.security.SecureRandom sr = java.security.SecureRandom.getInstance("SHA1PRNG");
            // The JCE path is chosen at load only when the provider name starts with "oracle.".
            jce = sr.getProvider().getName().startsWith("oracle.");
        } catch (Throwable t) {
            jce = false;
        }

        _jce = jce;
        // The internal tables are built on either path: the base constructor seeds through them
        // before _real is set, and forceJCA(false) goes back to them.
        {

            // Identity permutation; _rem of 0 makes the first getSeedChunk fill the pool.
            _masterSeed = new byte[MAX_SEED_LEN];
            _mask = new byte[SEED_BOUNDARY];
            _rem = 0;
            int i = SEED_BOUNDARY;
            while (i-- > 0)
            _mask[i] = (byte)i;
        }
    }

    private final void init (byte[] seed)
    {
        if (_hash == null) {
            reset();
        }

        // Marks the cache as used up, since its bytes are overwritten below.
        _cursor = MY_SEED_LEN;

        getSeedChunk ((~_count ^ _myrnd.nextInt()), _cache);

            _hash.update(_cache);

            if (seed != null) {
                    _hash.update(seed);
            }

            // The first init takes _state straight from the digest; later ones digest into the
            // cache and add that into _state, so the earlier state still counts.
            if (_state == null) {
                _state = new byte[DIGEST_SIZE];
                _hash.digest (_state, 0, _state.length);
                } else {
            _hash.digest (_cache, 0, _cache.length);
            mixState (_state, _cache, 0);
            }
    }

    private final void engineSetSeed (byte[] seed)
    {
        init(seed);
    }

//-----------------------------------------------------------------------------
    private final void engineNextBytes(byte bytes[], int start, int len) {
        if (!_mixDone) checkMix(len);

        if (bytes == _cache) {
            _cursor = 0;
        }
        else if (len < MY_SEED_LEN) {
            if (len > (_cache.length - _cursor)) {
                engineNextBytes (_cache, 0, _cache.length);
             }

                System.arraycopy(_cache, _cursor, bytes, start, len);
            _cursor += len;
            return;
        }
        else {
            _cursor = MY_SEED_LEN;
        }
        // increase entropy or cycle seed after so many bytes 
        int cnt = (_count + len);
        // Example: _count 0x7FF0 and len 0x20 give 0x8010, which crosses a 32 KiB boundary inside
        // the same 512 KiB block, so init reseeds; a request over 512 KiB, or one crossing a 512
        // KiB boundary, feeds _mask into _hash instead.
        if (len > SEED_CYCLE ||
           (cnt & ~(SEED_CYCLE-1)) != (_count & ~(SEED_CYCLE-1)))
        {

            if (len <= MASK_CYCLE && ((cnt & ~(MASK_CYCLE-1)) == (_count & ~(MASK_CYCLE-1)))) 
            {
                init (null);
                if (bytes == _cache)
                    _cursor = 0;
            }
             else
                _hash.update(_mask);
            }
            _count += len;
        int digested;

            // Each pass digests _state into the output and adds those bytes back into _state, so
            // successive blocks differ; a remainder under 20 bytes goes through the cache path.
            for (; len >= MY_SEED_LEN; len -= digested) {
                _hash.update(_state);
                digested = _hash.digest (bytes, start, len);
                mixState (_state, bytes, start);
                start += digested;
                }
            if (len > 0)
                engineNextBytes (bytes, start, len);
        }
//-----------------------------------------------------------------------------
    private final void reset()
    {
        if (_hash == null)
            _hash = new OHSH();
        else
            _hash.reset();

        if (_myrnd == null)
            _myrnd = new Random();

        if (_cache == null)
            _cache = new byte[DIGEST_SIZE];

        _cursor = MY_SEED_LEN;
        }
        // add input bytes to internal state
    private final void mixState (byte state[], byte input[], int offset)
    {
        // Adds input to state as 20-byte big-endian numbers plus one, carrying toward index 0 and
        // dropping the final carry: a state byte 0x10 plus input 0xF0 plus 1 stores 0x01 and
        // carries 1.
        int i = DIGEST_SIZE;
        int t = 1;
        int changed = 0;

        while(i-- > 0) {
            int sum = (state[i] & 255) + (input[offset++] & 255) + t;
            byte b = (byte)sum;
            changed |= (state[i] != b) ? 1 : 0;
            state[i] = b;
            t = sum >> 8;
            }

        // never leave the state unchanged
        if (changed == 0)
            state[0]++;
        }
    //-----------------------------------------------------------------------------
     private static int _rem;
}
