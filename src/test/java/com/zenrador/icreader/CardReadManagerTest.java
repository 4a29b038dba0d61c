/*
 * Checks CardReadManager against card files. Each test writes a text file with a uid line and
 * optional block and ats lines, points the ph663.card property at it, and starts a fresh reader.
 * The expected values fix UID byte order, per-block key checks, write-then-read persistence, the
 * padded ATS, APDU response splitting and single-block DES.
 */
package com.zenrador.icreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CardReadManagerTest {
    /**
     * Six 0xFF bytes; WRONG_KEY differs from it and is expected to be refused for both reads and
     * writes.
     */
    private static final byte[] FACTORY_KEY = {-1, -1, -1, -1, -1, -1};
    private static final byte[] WRONG_KEY = {1, 2, 3, 4, 5, 6};
    private static final int KEY_A = 0x60;

    /** A reader started with the given card lying on it, or none for null. */
    private static CardReadManager reader(String card) throws IOException {
        // With null the temporary file is deleted, so the reader starts with no card. The property
        // is set before the reader is built and Init is called.
        File file = File.createTempFile("card", ".txt");
        file.deleteOnExit();
        if (card == null) {
            file.delete();
        } else {
            Files.writeString(file.toPath(), card);
        }
        System.setProperty("ph663.card", file.getPath());
        CardReadManager reader = new CardReadManager();
        assertEquals(0, reader.Init());
        return reader;
    }

    /**
     * Decodes pairs of hex digits, so "0A10" gives {10, 16}; an odd trailing digit is dropped by
     * the integer division.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void cardNumberReversesFourByteUidsOnly() throws IOException {
        // A four-byte UID comes back byte-reversed, while the seven-byte UID gives its first four
        // bytes unchanged.
        assertEquals("04030201", reader("uid 01020304\n").getCardNum());
        assertEquals("04A1B2C3", reader("uid 04A1B2C3D4E5F6\n").getCardNum());
        assertNull(reader(null).getCardNum());
    }

    @Test
    public void blockReadNeedsTheSectorKey() throws IOException {
        CardReadManager reader = reader("uid 01020304\nblock 5 00112233445566778899AABBCCDDEEFF\n");
        assertArrayEquals(hex("00112233445566778899AABBCCDDEEFF"), reader.readM1CardChunkData(KEY_A, (byte) 5, FACTORY_KEY));
        assertNull(reader.readM1CardChunkData(KEY_A, (byte) 5, WRONG_KEY));
    }

    @Test
    public void writtenBlockReadsBackAndWrongKeyRefusesTheWrite() throws IOException {
        CardReadManager reader = reader("uid 01020304\n");
        byte[] data = hex("0102030405060708090A0B0C0D0E0F10");
        assertTrue(reader.writeM1CardChunkData(KEY_A, (byte) 9, FACTORY_KEY, data));
        assertArrayEquals(data, reader.readM1CardChunkData(KEY_A, (byte) 9, FACTORY_KEY));
        // The refused write must leave block 9 holding the data written before it.
        assertFalse(reader.writeM1CardChunkData(KEY_A, (byte) 9, WRONG_KEY, hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")));
        assertArrayEquals(data, reader.readM1CardChunkData(KEY_A, (byte) 9, FACTORY_KEY));
    }

    @Test
    public void cpuResetGivesTheAtsBufferOnlyForACpuCard() throws IOException {
        // The five ATS bytes are followed by eleven zero bytes, 16 bytes or 32 hex digits in all.
        // Without an ats line there is no CPU card, and the result is null.
        assertEquals("0575778002" + "00".repeat(11), reader("uid 01020304\nats 0575778002\n").cardCpuReset());
        assertNull(reader("uid 01020304\n").cardCpuReset());
    }

    @Test
    public void apduResponseSplitsStatusWordFromData() throws IOException {
        CardReadManager reader = reader("uid 01020304\nats 0575778002\n");
        // Le 08 asks for eight bytes, which is sixteen hex digits; Le 80 below asks for 128 bytes,
        // which gives 256 digits.
        String[] challenge = reader.sendAPDU(hex("0084000008"));
        assertEquals("9000", challenge[0]);
        assertTrue(challenge[1], challenge[1].matches("[0-9A-F]{16}"));
        String[] unknown = reader.sendAPDU(hex("00A4040000"));
        // An unrecognised command yields status 6D00 and empty data rather than null.
        assertEquals("6D00", unknown[0]);
        assertEquals("", unknown[1]);
        String[] longChallenge = reader.sendAPDU(hex("0084000080"));
        assertEquals("9000", longChallenge[0]);
        assertEquals(256, longChallenge[1].length());
        assertNull(reader("uid 01020304\n").sendAPDU(hex("0084000008")));
    }

    @Test
    public void desCryptoEncryptsWholeBlocksOnly() throws IOException {
        CardReadManager reader = new CardReadManager();
        assertArrayEquals(hex("85E813540F0AB405"), reader.desCrypto(hex("0123456789ABCDEF"), hex("133457799BBCDFF1")));
        // Five bytes are not a whole eight-byte block, so the result is null.
        assertNull(reader.desCrypto(hex("0102030405"), hex("133457799BBCDFF1")));
    }
}
