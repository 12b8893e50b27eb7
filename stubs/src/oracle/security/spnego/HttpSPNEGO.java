/*
 * Stands in for the vendor SPNEGO library: reads the "Negotiate" token of an HTTP request
 * (RFC 4559: a GSS-API initial-context token, OID 1.3.6.1.5.5.2, holding an RFC 4178
 * NegTokenInit) and writes the NegTokenResp of the reply. A small DER codec of its own;
 * java.util.Base64 does the base64.
 */
package oracle.security.spnego;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

public class HttpSPNEGO
{
    // contents of the OIDs 1.3.6.1.5.5.2 (SPNEGO) and 1.3.6.1.4.1.311.2.2.10 (NTLM)
    private static final byte[] SPNEGO_OID = { 0x2b, 6, 1, 5, 5, 2 };
    private static final byte[] NTLM_OID = { 0x2b, 6, 1, 4, 1, (byte)0x82, 0x37, 2, 2, 10 };
    private static final byte[] NTLM_SIG = { 'N', 'T', 'L', 'M', 'S', 'S', 'P', 0 };

    private byte[] buf;         // the token being read
    private int pos;
    private byte[] mech;        // the first (preferred) mech type of the request
    private byte[] mechToken;

    public void initiate()
    {
        buf = null;
        pos = 0;
        mech = null;
        mechToken = null;
    }

    /**
     * Reads "Negotiate <base64>". Returns 2 for an NTLM token (raw NTLMSSP, or a NegTokenInit
     * that prefers NTLM), else 0, keeping the mechToken of the NegTokenInit.
     */
    public int decodeRequest(String header) throws SPNEGOException
    {
        initiate();
        int sp = header.indexOf(' ');
        if (sp <= 0 || !header.substring(0, sp).equalsIgnoreCase("Negotiate"))
            throw new SPNEGOException("Not a Negotiate header");
        try
        {
            buf = Base64.getDecoder().decode(header.substring(sp + 1).trim());
        }
        catch (IllegalArgumentException iae)
        {
            throw new SPNEGOException("Bad base64: " + iae.getMessage());
        }
        if (isNTLM(buf))
            return 2;

        // InitialContextToken ::= [APPLICATION 0] { thisMech OID, innerContextToken }
        enter(0x60);
        if (!Arrays.equals(read(0x06), SPNEGO_OID))
            throw new SPNEGOException("Not an SPNEGO token");
        // NegotiationToken: negTokenInit [0] NegTokenInit ::= SEQUENCE
        enter(0xa0);
        int end = enter(0x30);
        while (pos < end)
        {
            int tag = buf[pos] & 0xff;
            int fend = enter(tag);
            if (tag == 0xa0)
            {
                // mechTypes [0] SEQUENCE OF OID
                enter(0x30);
                mech = read(0x06);
            }
            else if (tag == 0xa2)
                mechToken = read(0x04);     // mechToken [2] OCTET STRING
            // reqFlags [1] and mechListMIC [3] are skipped
            pos = fend;
        }
        if (Arrays.equals(mech, NTLM_OID) || (mechToken != null && isNTLM(mechToken)))
            return 2;
        if (mechToken == null)
            throw new SPNEGOException("NegTokenInit without a mechToken");
        return 0;
    }

    public byte[] getReqMechToken()
    {
        return mechToken;
    }

    /**
     * Returns "Negotiate <base64>" of negTokenResp [1] NegTokenResp ::= SEQUENCE { negState [0]
     * ENUMERATED, supportedMech [1] OID, responseToken [2] OCTET STRING, mechListMIC [3] OCTET
     * STRING }, each but negState only when known.
     */
    public String encodeResponse(int negState, byte[] token, byte[] mic)
    {
        ByteArrayOutputStream seq = new ByteArrayOutputStream();
        seq.writeBytes(der(0xa0, der(0x0a, new byte[] { (byte)negState })));
        if (mech != null)
            seq.writeBytes(der(0xa1, der(0x06, mech)));
        if (token != null)
            seq.writeBytes(der(0xa2, der(0x04, token)));
        if (mic != null)
            seq.writeBytes(der(0xa3, der(0x04, mic)));
        return "Negotiate " + Base64.getEncoder().encodeToString(der(0xa1, der(0x30, seq.toByteArray())));
    }

    private static boolean isNTLM(byte[] b)
    {
        return b.length >= NTLM_SIG.length
            && Arrays.equals(Arrays.copyOf(b, NTLM_SIG.length), NTLM_SIG);
    }

    // Steps into the element with this tag at pos; returns the end of its contents.
    private int enter(int tag) throws SPNEGOException
    {
        if (next() != tag)
            throw new SPNEGOException("DER: tag " + Integer.toHexString(tag) + " expected at " + (pos - 1));
        int len = next();
        if (len == 0x80 || len > 0x83)
            throw new SPNEGOException("DER: unsupported length at " + (pos - 1));
        if (len > 0x80)
        {
            // long form: the low bits count the length octets
            int n = len - 0x80;
            for (len = 0; n > 0; n--)
                len = (len << 8) | next();
        }
        if (len > buf.length - pos)
            throw new SPNEGOException("DER: truncated at " + pos);
        return pos + len;
    }

    private int next() throws SPNEGOException
    {
        if (pos >= buf.length)
            throw new SPNEGOException("DER: truncated at " + pos);
        return buf[pos++] & 0xff;
    }

    private byte[] read(int tag) throws SPNEGOException
    {
        int end = enter(tag);
        byte[] b = Arrays.copyOfRange(buf, pos, end);
        pos = end;
        return b;
    }

    private static byte[] der(int tag, byte[] content)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = content.length;
        out.write(tag);
        if (n < 0x80)
            out.write(n);
        else
        {
            int k = 1;
            while (k < 4 && (n >> (8 * k)) != 0)
                k++;
            out.write(0x80 | k);
            for (int i = k - 1; i >= 0; i--)
                out.write(n >> (8 * i));
        }
        out.write(content, 0, n);
        return out.toByteArray();
    }
}
