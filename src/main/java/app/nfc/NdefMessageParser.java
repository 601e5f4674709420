/*
 * Casts every parcelable in the intent's NDEF messages extra to an NdefMessage, and substitutes a
 * placeholder message when none came, so callers always get at least one message.
 */
package app.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

/**
 * Reads the NDEF messages that an NFC intent carries.
 */
public class NdefMessageParser {

    /**
     * The messages of the tag; a tag without NDEF messages gives one message holding an empty
     * record of unknown type.
     */
    public static NdefMessage[] parse(Intent intent) {
        Parcelable[] raw = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // A missing extra and an empty one both fall through to the placeholder below.
        if (raw != null && raw.length > 0) {
            NdefMessage[] msgs = new NdefMessage[raw.length];
            for (int i = 0; i < raw.length; i++) {
                msgs[i] = (NdefMessage) raw[i];
            }
            return msgs;
        }
        byte[] empty = new byte[0];
        // A TNF_UNKNOWN record must have an empty type, which is why all three arrays are
        // zero-length.
        NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
        return new NdefMessage[]{new NdefMessage(new NdefRecord[]{record})};
    }
}
