/*
 * Feeds SMS commands to the app the way the system delivers them and checks what follows. sms()
 * builds a PDU from OWNER, broadcasts SMS_RECEIVED and runs the main looper; each test then
 * inspects the activity or service the app started and, through awaitSms, the reply text recorded
 * by the SmsManager shadow. A command is comma-separated: the password, a command code, then its
 * arguments. setUp must run first, since it stores the password hash that the first field is
 * matched against and clears any reply left from before.
 */
package jp.co.vellato.android.mmke;

import static jp.co.vellato.android.mmke.TestSupport.app;
import static jp.co.vellato.android.mmke.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import jp.co.vellato.android.mmke.activity.RingSearchActivity;
import jp.co.vellato.android.mmke.cls.Encrypter;
import jp.co.vellato.android.mmke.service.BatteryService;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    /**
     * Sender put into every PDU; awaitSms requires each reply to be addressed back to this number.
     */
    private static final String OWNER = "+819012345678";

    @Before
    public void setUp() throws Exception {
        // Pass holds the SHA-512 hash of the password rather than the password itself, so the hash
        // of secret1 is stored here.
        prefs().edit().putBoolean("Registered", true).putString("Pass", Encrypter.getHash("secret1", "SHA-512")).commit();
        TestSupport.addSounds();
        // The SmsManager shadow keeps its last message across tests, so it is cleared first or
        // awaitSms could return an older reply.
        sent().clearLastSentTextMessageParams();
    }

    @Test
    public void ringCommandRingsAndRepliesBySms() throws Exception {
        // Password, ring code, sound 3 and period 20; the two arguments arrive unchanged as the
        // string extras SOUND and PERIOD.
        sms("secret1,RNG,3,20");
        Intent ring = shadowOf(app()).getNextStartedActivity();
        assertEquals(RingSearchActivity.class.getName(), ring.getComponent().getClassName());
        assertTrue(ring.getBooleanExtra("SMS", false));
        assertEquals("3", ring.getStringExtra("SOUND"));
        assertEquals("20", ring.getStringExtra("PERIOD"));

        // Builds the started activity, as the system would, with the ring intent; its reply is
        // only sent once it has run.
        Robolectric.buildActivity(RingSearchActivity.class, ring).setup();
        assertEquals(app().getString(R.string.ac_ring_messgae), awaitSms());
    }

    @Test
    public void batteryCommandRepliesTheLevelBySms() throws Exception {
        // A sticky broadcast of level 80 on scale 100 is what BatteryService reads back, giving
        // the expected "Battery: 80%".
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        sms("secret1,BAT");
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(BatteryService.class.getName(), started.getComponent().getClassName());
        // The shadow only records the start, so runService creates the service and hands it the
        // intent.
        TestSupport.runService(BatteryService.class, started);
        assertEquals("Battery: 80%", awaitSms());
    }

    @Test
    public void wrongPasswordOrPlainTextIsLeftAlone() throws Exception {
        sms("wrong,RNG,1,5");
        sms("hello");
        // Neither a wrong first field nor text without commas may start anything or send a reply.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNull(shadowOf(app()).getNextStartedService());
        assertNull(sent().getLastSentTextMessageParams());
    }

    @Test
    public void incompleteOrUnknownCommandsGetTheirReplies() throws Exception {
        // Each pair is a message and the name of the string resource it must be answered with:
        // password alone, an unknown code, RNG without a sound, RNG with a sound but no period.
        String[][] cases = {{"secret1", "rc_SMS_noCommand"}, {"secret1,XYZ", "rc_SMS_invalidCommand"},
                {"secret1,RNG", "rc_SMS_requireTone"}, {"secret1,RNG,2", "rc_SMS_requirePeriod"}};
        for (String[] c : cases) {
            // Cleared per case so awaitSms waits for this case's reply instead of returning the
            // previous one.
            sent().clearLastSentTextMessageParams();
            sms(c[0]);
            // Resolves the resource id from its name at run time, so the cases can list names as
            // plain strings.
            int reply = app().getResources().getIdentifier(c[1], "string", app().getPackageName());
            assertEquals(app().getString(reply), awaitSms());
        }
        // None of the incomplete commands may go on to open the ring screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Delivers an SMS from OWNER as the system would, in a 3GPP SMS-DELIVER PDU. */
    private static void sms(String body) throws Exception {
        // Layout follows 3GPP TS 23.040 for an SMS-DELIVER as received by the phone.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = OWNER.substring(1);
        // Zero-length SMSC address, so no service-centre number follows.
        pdu.write(0);
        // First octet: the low two bits 00 mark SMS-DELIVER.
        pdu.write(0x04);
        // Originating address length counts digits, not bytes: 12 for 819012345678.
        pdu.write(digits.length());
        // Type of address: international number, ISDN numbering plan.
        pdu.write(0x91);
        // Packs digits two per byte, the first in the low nibble; 81 90 12 34 56 78 gives 0x18
        // 0x09 0x21 0x43 0x65 0x87, and an odd last digit would be padded with 0xF in the high
        // nibble.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        // Protocol identifier 0, data coding scheme 0 (GSM 7-bit default alphabet), then the
        // seven-byte service-centre timestamp.
        pdu.writeBytes(new byte[] {0, 0, 0x52, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00});
        // The packed array starts with the septet count, which serves as the user data length.
        pdu.writeBytes(GsmAlphabet.stringToGsm7BitPacked(body));
        // Extras match those the system puts on SMS_RECEIVED: a pdus array and its format, here
        // 3gpp.
        app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        // Runs the receiver and everything it posts to the main thread, so started activities and
        // services are recorded before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowSmsManager sent() {
        return shadowOf(SmsManager.getDefault());
    }

    private static String awaitSms() {
        // Replies can come after further posted work, so this polls for up to 20 s with the main
        // looper running.
        TestSupport.waitFor(() -> sent().getLastSentTextMessageParams() != null);
        assertEquals(OWNER, sent().getLastSentTextMessageParams().getDestinationAddress());
        return sent().getLastSentTextMessageParams().getText();
    }
}
