/*
 * Gathers seed bytes for SecureRandom from the clock, free and total memory, the local address and
 * host name, and a java.util.Random, passing them through _mixer's key and xor calls. The
 * constructor also starts a chain of SunSeeder tasks. Each seeds one SHA1PRNG on its own daemon
 * thread and stores it in _srnd, and the last sets the done flag. Until then, nextBytes whitens
 * its output with a multiplicative sequence; afterwards, it and nextInt draw in turn from the
 * seeded generators. The flag and the _srnd writes go through synchronized methods because seeder
 * threads call them.
 */
package oracle.security.jazn.util;

import java.util.Random;

final class SeedGenerator {

    private Random  _random;
    /**
     * Seeded generators, written by index from seeder threads.
     */
    private Random[]  _srnd;
    private boolean   _mixDone = false;
    private int       _cursor  = 0;

    private ORC        _mixer    = new ORC();
    private boolean	   _init  = false;
    private Runtime   _runtime = Runtime.getRuntime();

    /**
     * Working buffer whose prefix nextBytes copies out; _scratch is the same size.
     */
    private byte[]    _entropy;
    private byte[]    _scratch;
    private int       _count = 1;

    /**
     * Whitening state used before seeding is done, advanced by _count per byte.
     */
    private long      _rot;
    private long      _laddr;
    private byte[]    _hstbuf;

    /**
     * SecureRandom calls this only after isDone is true, when every slot has been filled.
     */
    final int nextInt (int modulo)
    {
        int r = _srnd[_cursor++].nextInt(modulo);
        if (_cursor >= _srnd.length) _cursor = 0;
        return r;
    }

    final synchronized boolean isDone ()
    {
        return _mixDone;
    }
        

    final synchronized void setDone ()
    {
        _mixDone = true;
    }
        

    final synchronized void addRand (int i, Random rnd)
    {
        _srnd[i] = rnd;
    }

 
    private static final int BLOCKSIZE = 8;
    private static final long KNUTH = 0x9E3779B1L;

    SeedGenerator(int howMany)
    {

        //----------------------------------------------------------------------------
        try {
            // The host lookup runs with privileges; any failure leaves the fallbacks below in
            // place.
            LocalHostAction a = new LocalHostAction();
            java.security.AccessController.doPrivileged(a);

            if (a.getAddr() != null)
                _laddr = toLong (a.getAddr().getAddress());
            if (a.getHost() != null)
            _hstbuf  = a.getHost().getBytes();
        } catch (java.lang.Exception e) {
        }
        //----------------------------------------------------------------------------
        if (_laddr == 0)
            _laddr =  0x7F000001;   // 127.0.0.1
        if (_hstbuf == null)
            _hstbuf = "localhost".getBytes();
        // Buffers hold at least 64 bytes and the whole host name, since case5 copies the full name
        // into _entropy.
        int i = 64;
        if (_hstbuf.length > i)
            i = _hstbuf.length;
        _entropy = new byte[i];
        _scratch = new byte[i];
        _rot = KNUTH+System.currentTimeMillis();
        _random = new Random(~System.currentTimeMillis() +5L);

        // Seeders are linked in reverse while counting down, so go starts with index 0 and each
        // finished one starts the next: with 3 they run 0, 1, 2, and the last sets done.
        if (howMany > 0) {
            SunSeeder run  = null;
             _srnd = new Random[howMany]; 
            while (howMany-- > 0) {
                run = new SunSeeder(run, howMany);
                }
            run.go();
        }
        else {
            _mixDone = true;
            _srnd = new Random[1];
            _srnd[0] = _random;
            _cursor = 0;
        }
    }
//-----------------------------------------------------------------------------
    class SunSeeder implements Runnable {
        private Random _sr;
        private int    _index;
        SunSeeder   _next;
        public void run ()
        {
            _sr.nextInt(); // pull one int to force the generator to seed itself
            done();
        }

        /**
         * Stores the generator, then starts the next seeder or marks the whole generator done.
         */
        void done ()
        {
            addRand(_index, _sr);
            if (_next != null)
            _next.go();
            else
                setDone();
            }
        void go ()
        {
            try {
                // Falls back to a time-seeded java.util.Random when the SUN SHA1PRNG cannot be
                // obtained.
                _sr = java.security.SecureRandom.getInstance("SHA1PRNG", "SUN");
            } catch (Throwable t) {
                _sr =  new Random(System.currentTimeMillis());
            }
            Thread th = null;
            try { 
                        th = new Thread(this);
                        // Daemon threads do not keep the JVM alive; if a thread cannot start, done
                        // runs on the caller's thread so the chain still completes.
                        th.setDaemon(true);
                        th.start();
            } catch (Throwable t) {
                done();
            }
        }
        SunSeeder(SunSeeder run ,int index)
        {
            _next = run;
            _index = index;
        }
    }
//-----------------------------------------------------------------------------
// look up the local host address and name with privileges
    class LocalHostAction implements java.security.PrivilegedAction {
        private java.net.InetAddress m_addr;
        private String m_host;

        public final java.net.InetAddress getAddr()
        {
            return m_addr;
        }
        public final String getHost()
        {
            return m_host;
        }


        public final Object run()
        {
            try {
                // On failure the fields stay null and the constructor's fallbacks apply.
                m_addr = java.net.InetAddress.getLocalHost();
                m_host = m_addr.getHostName();
            } catch (java.lang.Exception e) {
            }

            return null;
        }
    }
//-----------------------------------------------------------------------------
    private final void keyMixer (byte[] entropy,int offs)
    {
        // The first call sets the key; later calls add to it.
        if (_init == false)
            _mixer.setKey (entropy,offs);
        else
           _mixer.addKey (entropy,offs);
           _init = true;
    }
//-----------------------------------------------------------------------------

    final void nextBytes (byte[] seed)
    {
        int seedCursor = 0;
        int seedLen = seed.length;

        while (seedLen > 0) {
            // Each chunk is tagged with a byte taken from the write position: position 0 gives ~0
            // = -1, -1 % 257 = -1, tag 0xFF. Chunks are at least 4 bytes, so the loop always
            // progresses.
            int k = getSystemEntropy ((byte)(~seedCursor % 257));
            if (k > seedLen)
                      k = seedLen;
                 System.arraycopy(_entropy, 0, seed, seedCursor, k);
                 seedCursor += k;
                 seedLen -= k;
                }

        // Before seeding is done, _rot is complemented and multiplied by KNUTH for each byte, and
        // two shifted copies of it are XORed in.
        if (isDone()) {
                for (int i = 0; i < seed.length; i++) 
                seed[i] ^= (byte)(nextInt(256));
            }
        else {
            for (int i = 0; i < seed.length; i++) {
                _rot = (~(_rot+_count++)) * KNUTH;
                seed[i] ^= (byte)(_rot >> 5 ^ _rot>>15);
            }
        }
        _mixer.xor (seed, seed.length);
        }

    private final int getSystemEntropy (byte RNG_source_id)
    {
            // Time, a random long and the tag fill 17 bytes; a randomly chosen case adds or
            // replaces data and returns the new length.
            int offset = long2bytes (_entropy,0, System.currentTimeMillis());
            offset = long2bytes (_entropy,offset, _random.nextLong());
            _entropy[offset++] = RNG_source_id;

        switch (_random.nextInt(7)) {
            case 0:    offset = case0 (offset); break;
            case 1:    offset = case1 (offset); break;
            case 2:    offset = case2 (offset); break;
            case 3:    offset = case3 (offset); break;
            case 4:    offset = case4 (offset); break;
            case 5:    offset = case5 (offset); break;
            default:   offset = case6 (offset); break;
        }

        int soffs;
        // XORs 4 random bytes into the front; the result is the larger of the two lengths, so
        // never below 4.
        soffs = int2bytes (_scratch,0, _random.nextInt());
    return xorbytes (_entropy,offset, _scratch, soffs);

    }
//----------------------------------------------------------------------------------
    private final int case0 (int eoffs)
    {
        // Saves the current prefix, rewrites 32 bytes from address, time, free memory and a random
        // long, mixes them, then XORs the saved bytes back in: starting from 17, the result is 32.
        int soffs = 0;
            soffs = eoffs;
            System.arraycopy(_entropy, 0, _scratch, 0, soffs);
            eoffs = long2bytes (_entropy,0, _laddr);
            eoffs = long2bytes (_entropy,eoffs, System.currentTimeMillis());
            eoffs = long2bytes (_entropy,eoffs, _runtime.freeMemory());
            eoffs = long2bytes (_entropy,eoffs, _random.nextLong());

        _mixer.xor (_entropy, eoffs);
        return xorbytes (_entropy,eoffs, _scratch, soffs);
    }
//----------------------------------------------------------------------------------
    private final int case1 (int eoffs)
    {
        // Rekeys with a random long and appends two longs built from time, address and free
        // memory: 17 becomes 33.
        int soffs;
        soffs = long2bytes (_scratch,0, _random.nextLong());
        keyMixer (_scratch, soffs);
        
        long  time = System.currentTimeMillis();
        long  free = _runtime.freeMemory();

        eoffs = long2bytes (_entropy,eoffs, (time + _laddr)%(time+free));
        eoffs = long2bytes (_entropy,eoffs, free+time);
        _mixer.xor (_entropy, eoffs);
        return eoffs;
    }

//----------------------------------------------------------------------------------
    private final int case2 (int eoffs)
    {
        int soffs;
        soffs = long2bytes (_scratch,0, _laddr + System.currentTimeMillis());

        keyMixer (_scratch, soffs); 

        // XORs 8 bytes into the front, so the length stays the same.
        soffs = long2bytes (_scratch,0,
            (_runtime.totalMemory() * (_random.nextLong() + toLong(_hstbuf))));
    return xorbytes (_entropy,eoffs, _scratch, soffs);

    }
//----------------------------------------------------------------------------------
    private final int case3 (int eoffs)
    {
        // XORs in 8 derived bytes, mixes, then XORs in 8 zeroed scratch bytes after _mixer.xor has
        // processed them; the length stays at least the incoming one.
        int soffs,xoffs = 0;
        soffs = long2bytes (_scratch,0, _random.nextLong());
        keyMixer (_scratch, soffs);
        soffs = long2bytes (_scratch,0, _laddr | _runtime.freeMemory() ^ System.currentTimeMillis());
        xoffs = xorbytes (_entropy,eoffs, _scratch, soffs);

        _mixer.xor (_entropy,xoffs);
        soffs = BLOCKSIZE;
        for (int i = soffs; i-- > 0;)
            _scratch[i] = 0;

        _mixer.xor (_scratch, soffs);
        return xorbytes (_entropy,xoffs, _scratch, soffs);
        }
//----------------------------------------------------------------------------------
    private final int case4 (int eoffs)
    {
        // Keys with the current prefix, then keeps a single 8-byte value, so the result is 8.
        keyMixer (_entropy, eoffs);
        eoffs = long2bytes (_entropy,0, (~_laddr % _random.nextLong()) ^ (_runtime.freeMemory() + _laddr));
        _mixer.xor (_entropy, eoffs);
        return eoffs;
    }

    private final int case5 (int eoffs)
    {
        int soffs = 0;
        // Folds the whole buffer with toLong; 16 scratch bytes are mixed, the host name overwrites
        // the front, and the length covers at least the name.
        long mem = _runtime.freeMemory() + toLong (_entropy);
        soffs = long2bytes (_scratch, 0,mem);
        keyMixer (_scratch, soffs);
        long cpu = _runtime.totalMemory() + (_laddr * _random.nextInt());
	    soffs = long2bytes (_scratch, soffs, cpu);
        _mixer.xor (_scratch, soffs);
        System.arraycopy(_hstbuf, 0, _entropy, 0, _hstbuf.length);
	    if (eoffs < _hstbuf.length) eoffs = _hstbuf.length;

        return xorbytes(_entropy, eoffs, _scratch, soffs);
    }

    private final int case6 (int eoffs)
    {
        int soffs = 0;
        keyMixer (_entropy, eoffs);
        long mem = (_random.nextLong() ^ _runtime.freeMemory()) + _laddr;
        soffs = long2bytes (_scratch, 0,mem);
        // Appends as much of the host name as scratch can still hold.
        soffs = getHostName(_scratch, soffs);
        _mixer.xor (_scratch, soffs);

        return xorbytes(_entropy, eoffs, _scratch, soffs);
    }

    private final int getHostName(byte out[], int offset)
    {
            // Copies the host name, cut to the room left after offset, and returns the new end.
            int l = out.length - offset;
        if (_hstbuf.length > l)
                l = out.length - offset;
        else
                l = _hstbuf.length;
        System.arraycopy(_hstbuf, 0, out, offset, l);

            return offset + l;
        }

    private static final long toLong (byte []key)
    {
            // Packs up to the first 8 bytes big-endian, then XORs each later byte i at bit (i & 7)
            // * 8: for 10 bytes, byte 8 lands in bits 0..7 and byte 9 in bits 8..15.
            long k = 0;
            int i = 0;
            if (key.length > BLOCKSIZE)
                i = BLOCKSIZE;
            else
                i = key.length;
            int j = 0;
            while(j < i)
            k = k << 8 | (key[j++] & 255);
            for (i = j; i < key.length; i++)
            k ^= ((long)(key[i] & 255) << ((i&7) << 3));
            return k;
            }

    private static final int long2bytes(byte[] key, int keyCursor, long k) {
            // Writes k low byte first, stops at the array end and returns the end index: a cursor
            // of 0 returns 8.
            int high = keyCursor + BLOCKSIZE;
            if (high > key.length)
                high = key.length;
            for (int i = keyCursor; i < high; i++) {
              key[i] = (byte) (k & 255); k = k >> 8;
            }
            return high;
    }

    private static final int int2bytes(byte[] key, int keyCursor, int k) {
            int high = keyCursor + 4;
            if (high > key.length)
                high = key.length;
            for (int i = keyCursor; i < high; i++) {
              key[i] = (byte) (k & 255); k = k >> 8;
            }
            return high;
        }
 
    private static final int xorbytes (byte[] src, int srcOffset,
        byte[] dst, int dstOffset)
    {
            int lsrc, ldst;

            // XORs the first min(srcOffset, dstOffset) bytes of dst into src and returns the
            // larger offset: offsets 17 and 4 XOR 4 bytes and return 17.
            if (srcOffset < dstOffset) {
                lsrc = srcOffset;
                ldst = dstOffset;
            }
            else {
                lsrc = dstOffset;
                ldst = srcOffset;
            }

            for (int i = 0; i < lsrc; i++)
                src[i] ^= dst[i];
            return ldst;
    }
}
