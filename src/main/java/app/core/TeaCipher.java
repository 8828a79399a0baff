/*
 * Enciphers and deciphers one 64-bit block, held as two 32-bit halves in longs, with 32 rounds and
 * a four-word key in KX; the results go to IX[0] and IX[1].
 */
package app.core;

public class TeaCipher
{
    public void encrypt(long v0, long v1, long[] IX, long[] KX)
    {
        long delta = 2654435769L;
        long sum = (long)0;
        long Mask32 = 0xFFFFFFFFL;
        long count = (long)32;

        // Each round mixes v1 into v0 with key word sum&3, then advances sum, then mixes v0 into
        // v1 with key word (sum>>11)&3; the masking keeps every step within unsigned 32 bits.
        while (count-- > 0)
        {
            v0 = (v0 + (((((v1 << 4) & Mask32) ^
                         ((v1 >> 5) & Mask32)) + v1 &
                        Mask32) ^ (KX[(int)((sum & 3))] + sum &
                                   Mask32))) & Mask32;
            sum = (sum + delta) & Mask32;
            v1 = (v1 + (((((v0 << 4) & Mask32) ^
                          ((v0 >> 5) & Mask32)) + v0 &
                         Mask32) ^ (KX[(int)((sum >> 11) & 3)] + sum &
                                    Mask32))) & Mask32;
        }

        IX[0] = v0;
        IX[1] = v1;
    }

    public void decrypt(long v0, long v1, long[] IX, long[] KX)
    {
        long delta = 2654435769L;
        // delta * 32 rounds, truncated to 32 bits
        long sum = 3337565984L;
        long Mask32 = 0xFFFFFFFFL;
        long count = (long)32;

        // Runs the encrypt rounds backwards: v1 first, then sum steps down, then v0, so sum is
        // back at 0 after the 32 rounds.
        while (count-- > 0)
        {
            v1 = (v1 - (((((v0 << 4) & Mask32) ^
                         ((v0 >> 5) & Mask32)) + v0 &
                        Mask32) ^ (KX[(int)((sum >> 11) & 3)] + sum &
                                   Mask32))) & Mask32;
            sum = (sum - delta) & Mask32;
            v0 = (v0 - (((((v1 << 4) & Mask32) ^
                          ((v1 >> 5) & Mask32)) + v1 &
                         Mask32) ^ (KX[(int)((sum & 3))] + sum &
                                    Mask32)) & Mask32);
        }

        IX[0] = v0;
        IX[1] = v1;
    }
}
