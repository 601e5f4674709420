/*
 * Scans the MIME records of an NDEF message in order and pulls one device address out of them. A
 * WSC record is read as nested attributes. A P2P record is read as a WSC block followed by P2P
 * attributes, and the P2P device address is preferred over the WSC one. The first record that
 * yields an address ends the scan.
 */
package handover;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A Wi-Fi handover NDEF message (NFC Forum connection handover with a Wi-Fi Alliance carrier
 * record). The device address is the P2P Device Address of an "application/vnd.wfa.p2p" record
 * (P2P Device Info attribute) or the MAC Address attribute of the WSC data.
 */
public class WifiHandoverMessage {
    private static final int WSC_MAC_ADDRESS = 0x1020;
    private static final int WSC_CREDENTIAL = 0x100e;
    private static final int P2P_DEVICE_INFO = 0x0d;

    private String deviceAddress;

    public WifiHandoverMessage(NdefMessage message) {
        for (NdefRecord record : message.getRecords()) {
            // Only MIME-typed records are examined; records of every other kind are skipped.
            if (record.getTnf() != NdefRecord.TNF_MIME_MEDIA) {
                continue;
            }
            String type = new String(record.getType(), StandardCharsets.US_ASCII);
            // A length field that points past the payload makes ByteBuffer throw, and the catch
            // below turns that into no address for this record.
            try {
                ByteBuffer buf = ByteBuffer.wrap(record.getPayload());
                if (type.equals("application/vnd.wfa.wsc")) {
                    deviceAddress = readWsc(buf, buf.limit());
                } else if (type.equals("application/vnd.wfa.p2p")) {
                    // Each block has a two-byte unsigned length prefix, so the block ends at that
                    // length plus the position after the prefix. For example, a length of 16 read
                    // at offset 0 ends the block at 18.
                    int wscEnd = (buf.getShort() & 0xffff) + buf.position();
                    String wscMac = readWsc(buf, wscEnd);
                    // Jumps past whatever readWsc left unread, so that the P2P block length is
                    // read at the right offset.
                    buf.position(wscEnd);
                    int p2pEnd = (buf.getShort() & 0xffff) + buf.position();
                    while (deviceAddress == null && buf.position() + 3 <= p2pEnd) {
                        int id = buf.get() & 0xff;
                        // For example, the bytes 0x11 then 0x00 give a length of 17.
                        int len = (buf.get() & 0xff) | (buf.get() & 0xff) << 8; // P2P attribute lengths are little-endian
                        int next = buf.position() + len;
                        if (id == P2P_DEVICE_INFO && len >= 6) {
                            deviceAddress = readMac(buf);
                        }
                        // Moves to the next attribute even when readMac consumed only six bytes of
                        // a longer one.
                        buf.position(next);
                    }
                    if (deviceAddress == null) {
                        deviceAddress = wscMac;
                    }
                }
            } catch (RuntimeException e) {
                // a truncated record holds no address
            }
            if (deviceAddress != null) {
                break;
            }
        }
    }

    private static String readWsc(ByteBuffer buf, int end) {
        // Each attribute starts with a two-byte id and a two-byte length, both big-endian, so at
        // least four bytes must remain before end.
        while (buf.position() + 4 <= end) {
            int attr = buf.getShort() & 0xffff;
            int len = buf.getShort() & 0xffff;
            int next = buf.position() + len;
            if (attr == WSC_MAC_ADDRESS && len == 6) {
                return readMac(buf);
            }
            if (attr == WSC_CREDENTIAL) {
                // A credential holds its own attributes, so it is searched within its own bounds
                // before the scan moves past it.
                String mac = readWsc(buf, next);
                if (mac != null) {
                    return mac;
                }
            }
            buf.position(next);
        }
        return null;
    }

    private static String readMac(ByteBuffer buf) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Writes lower-case hex pairs joined by colons; for example, byte 0x0A becomes "0a".
            sb.append(i == 0 ? "" : ":").append(String.format("%02x", buf.get() & 0xff));
        }
        return sb.toString();
    }

    public boolean isValid() {
        return deviceAddress != null;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }
}
