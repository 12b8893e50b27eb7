/*
 * Stand-in for the application server's Base64Utils (outside code): Base64 decoding, handed on
 * to java.util.Base64.
 */
package com.evermind.util;

import java.util.Base64;

public class Base64Utils
{
    /**
     * @exception IllegalArgumentException	when chars is not valid Base64
     */
    public static byte[] decode(char[] chars)
    {
        return Base64.getDecoder().decode(new String(chars));
    }
}
