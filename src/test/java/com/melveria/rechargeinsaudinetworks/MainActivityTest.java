/*
 * Drives MainActivity under Robolectric the way a user would, clicking real views and typing into
 * fields. It idles the main looper so fragment commits, dialogs and results take effect. It then
 * checks the shown screen, the latest toast, the next started ACTION_CALL intent or the last sent
 * SMS. setUp builds a new activity for each test, and its onCreate resets the static provider and
 * ID. Reading the next started activity consumes it, so each dial check takes exactly one intent
 * and a later null proves nothing else was started. Contacts come from ContactsProvider,
 * registered by contact().
 */
package com.melveria.rechargeinsaudinetworks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.Html;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job of the app, run from MainActivity through the screens as the app shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Same order as the expected values passed to assertDialled: STC, Mobily, Zain.
     */
    private static final int[] PROVIDERS = {R.id.rdbSTC, R.id.rdbMobily, R.id.rdbZain};

    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the first screen is
        // already committed.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission request at the start is started as an activity too.
        shadowOf(activity).clearNextStartedActivities();
    }

    @Test
    public void startShowsTheRechargeScreenAndEachButtonItsScreen() {
        assertTrue(screen() instanceof FragmentMain);
        assertEquals(html(R.string.how_to_recharge), text(R.id.txtViewHowToRecharge));
        assertEquals(html(R.string.how_to_check_balance), text(R.id.txtViewHowToCheckBalance));
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        tap(R.id.btnShowTransfer);
        assertTrue(screen() instanceof FragmentTransfer);
        tap(R.id.btnShowCallMe);
        assertTrue(screen() instanceof FragmentCallMe);
        tap(R.id.btnShowCollectCall);
        assertTrue(screen() instanceof FragmentCollectCall);
        // Tapping the button of the screen already shown must give a new instance, not the same
        // one.
        Fragment shown = screen();
        tap(R.id.btnShowCollectCall);
        assertNotSame(shown, screen());
        tap(R.id.btnShowMain);
        assertTrue(screen() instanceof FragmentMain);
    }

    @Test
    public void providerAndIdFollowTheControlsAndTheScreenIsShownAfresh() {
        tap(R.id.btnShowTransfer);
        // With no provider tapped, the STC default set in onCreate applies.
        assertEquals(html(R.string.transfer_to_stc_info), text(R.id.txtViewTransferInfo));
        tap(R.id.rdbMobily);
        assertEquals(Shared.ServiceProviders.Mobily, MainActivity.mServiceProviders);
        // Still the transfer screen, but rebuilt, so its text now follows Mobily.
        assertTrue(screen() instanceof FragmentTransfer);
        assertEquals(html(R.string.transfer_to_mobily_info), text(R.id.txtViewTransferInfo));
        tap(R.id.rdbZain);
        assertEquals(html(R.string.transfer_to_zain_info), text(R.id.txtViewTransferInfo));

        type(R.id.edtID, "1234567890");
        assertEquals("1234567890", MainActivity.mID);
    }

    @Test
    public void rechargeDialsTheVoucherAndIdInTheProvidersOrder() {
        // The ID is typed first because mID is read when the button is tapped. For example, STC
        // with voucher 111 and this ID dials *155*111*1234567890#, with the # shown as %23 in the
        // URI, while Zain puts the ID before the voucher.
        type(R.id.edtID, "1234567890");
        assertDialled(R.id.edtRechargeNumber, "111", R.id.btnRecharge,
                "tel:*155*111*1234567890%23", "tel:*1400*111*1234567890%23", "tel:*141*1234567890*111%23");
    }

    @Test
    public void rechargeChecksVoucherThenIdThenItsTenDigitsAndDialsNothing() {
        // Each tap shows only the first failing check: empty voucher, then empty ID, then an ID
        // that is not ten digits.
        tap(R.id.btnRecharge);
        assertToast(R.string.recharge_number_failer_message);
        type(R.id.edtRechargeNumber, "111");
        tap(R.id.btnRecharge);
        assertToast(R.string.iqama_number_failer_message);
        type(R.id.edtID, "123456789");
        tap(R.id.btnRecharge);
        assertToast(R.string.iqama_number_ten_digits_failer_message);
        // Ten characters with letters are refused too, and the ID stays as typed.
        type(R.id.edtID, "12345abcde");
        tap(R.id.btnRecharge);
        assertEquals("12345abcde", MainActivity.mID);
        // A voucher typed with spaces is refused, not dialled as "0".
        type(R.id.edtID, "1234567890");
        type(R.id.edtRechargeNumber, "12 34");
        tap(R.id.btnRecharge);
        assertToast(R.string.recharge_number_failer_message);
        // One null here shows that none of the refused taps above started a call, since every
        // started intent waits to be read.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkBalanceDialsTheProvidersCode() {
        // A field id of 0 tells assertDialled not to type anything.
        assertDialled(0, null, R.id.btnCheckBalance, "tel:*166%23", "tel:*1411%23", "tel:*142%23");
    }

    @Test
    public void callServiceCenterCallsTheProvidersNumber() {
        assertDialled(0, null, R.id.btnCallServiceCenter, "tel:902", "tel:1100", "tel:959");
    }

    @Test
    public void transferSendsAnSmsForStcAndZainAndDialsForMobily() {
        tap(R.id.btnShowTransfer);
        // The spinner entry at position 3 appears as 50 in every expected message.
        transfer("555", 3);
        assertSms("1500", "*133*555*50#");
        tap(R.id.rdbMobily);
        transfer("555", 3);
        assertEquals("tel:*123*555*50%23", dialled());
        tap(R.id.rdbZain);
        transfer("555", 3);
        assertSms("702702", "bt 555 50");
    }

    @Test
    public void transferChecksTheAmountThenTheMobile() {
        tap(R.id.btnShowTransfer);
        // Position 0 is refused before the mobile is looked at, so the next call, with an empty
        // mobile and a valid amount, reaches the second check.
        transfer("555", 0);
        assertToast(R.string.fragment_transfer_amount_transfer_error);
        transfer("", 3);
        assertToast(R.string.fragment_transfer_recipient_number_error);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void aCallThatNoAppCanPlaceShowsAToastOnEachScreen() {
        // With this set, startActivity throws ActivityNotFoundException when no activity resolves
        // the intent, and nothing here resolves ACTION_CALL, so every call fails.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Mobily is used because its transfer dials rather than sends an SMS, so the transfer at
        // the end also hits the failed call.
        tap(R.id.rdbMobily);
        type(R.id.edtID, "1234567890");
        int[][] screens = {{R.id.btnShowMain, R.id.edtRechargeNumber, R.id.btnRecharge},
                {R.id.btnShowMain, R.id.edtRechargeNumber, R.id.btnCheckBalance},
                {R.id.btnShowMain, R.id.edtRechargeNumber, R.id.btnCallServiceCenter},
                {R.id.btnShowCallMe, R.id.edtCallMeMobile, R.id.btnSendCallMe},
                {R.id.btnShowCollectCall, R.id.edtCollectCallMobile, R.id.btnSendCollectCall}};
        for (int[] screen : screens) {
            tap(screen[0]);
            // Cleared before each tap so a toast from an earlier screen cannot pass the check; 111
            // is typed so no screen stops at an empty field.
            ShadowToast.reset();
            type(screen[1], "111");
            tap(screen[2]);
            assertToast(R.string.call_failed_message);
        }
        tap(R.id.btnShowTransfer);
        ShadowToast.reset();
        transfer("555", 3);
        assertToast(R.string.call_failed_message);
    }

    @Test
    public void callMeDialsTheNumberInTheProvidersCode() {
        tap(R.id.btnShowCallMe);
        assertDialled(R.id.edtCallMeMobile, "555", R.id.btnSendCallMe, "tel:*177*555%23", "tel:*199*555%23", "tel:*123*555%23");
    }

    @Test
    public void collectCallDialsTheNumberInTheProvidersCode() {
        tap(R.id.btnShowCollectCall);
        assertDialled(R.id.edtCollectCallMobile, "555", R.id.btnSendCollectCall, "tel:*199*555%23", "tel:*9555", "tel:*121*555%23");
    }

    @Test
    public void callMeAndCollectCallWantANumber() {
        tap(R.id.btnShowCallMe);
        tap(R.id.btnSendCallMe);
        assertToast(R.string.fragment_transfer_recipient_number_error);
        tap(R.id.btnShowCollectCall);
        ShadowToast.reset();
        tap(R.id.btnSendCollectCall);
        assertToast(R.string.fragment_transfer_recipient_number_error);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachScreenPutsThePickedContactsNumberInItsFieldAndACancelledPickClearsIt() {
        // One number, so the field is filled directly without a dialog.
        Uri contact = contact("Ali", "0501111111");
        int[][] screens = {{R.id.btnShowTransfer, R.id.btnShowContacts, R.id.edtTransferToMobile},
                {R.id.btnShowCallMe, R.id.btnShowContactsCallMe, R.id.edtCallMeMobile},
                {R.id.btnShowCollectCall, R.id.btnShowContactsCollectCall, R.id.edtCollectCallMobile}};
        for (int[] screen : screens) {
            tap(screen[0]);
            pick(screen[1], Activity.RESULT_OK, contact);
            assertEquals("0501111111", text(screen[2]));
            // A cancelled pick hands back no data, and the field ends up empty.
            pick(screen[1], Activity.RESULT_CANCELED, null);
            assertEquals("", text(screen[2]));
        }
    }

    @Test
    public void severalNumbersAreOfferedInAList() {
        Uri contact = contact("Sara", "0501111111", "0502222222");
        tap(R.id.btnShowCallMe);
        pick(R.id.btnShowContactsCallMe, Activity.RESULT_OK, contact);
        // Two numbers open a dialog titled with the contact's name instead of filling the field.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Sara", shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.fragment_transfer_cancel_dialog),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Item 1 is the second number inserted, so the field gets 0502222222.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("0502222222", text(R.id.edtCallMeMobile));
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted, such as fragment commits and dialogs, before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText fires the TextWatcher at once, so mID is up to date without idling.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String html(int stringId) {
        return Html.fromHtml(activity.getString(stringId)).toString();
    }

    /**
     * Fails unless the next started activity is an ACTION_CALL, then returns its data URI as text.
     */
    private String dialled() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        return intent.getData().toString();
    }

    /** With each provider in turn: types the text into the field, if one is given, taps the button and reads the dial. */
    private void assertDialled(int fieldId, String text, int buttonId, String... expected) {
        // expected[i] belongs to PROVIDERS[i]. The provider is tapped first because that rebuilds
        // the screen, which would drop anything typed before it.
        for (int i = 0; i < PROVIDERS.length; i++) {
            tap(PROVIDERS[i]);
            if (fieldId != 0) {
                type(fieldId, text);
            }
            tap(buttonId);
            assertEquals(expected[i], dialled());
        }
    }

    private void transfer(String mobile, int amountPosition) {
        type(R.id.edtTransferToMobile, mobile);
        ((Spinner) activity.findViewById(R.id.spnAmount)).setSelection(amountPosition);
        tap(R.id.btnTransferBalance);
    }

    private void assertSms(String to, String message) {
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(to, sms.getDestinationAddress());
        assertEquals(message, sms.getText());
    }

    private void assertToast(int stringId) {
        assertEquals(activity.getString(stringId), ShadowToast.getTextOfLatestToast());
    }

    private Uri contact(String name, String... numbers) {
        // Each call registers a new provider instance for the contacts authority, with its own
        // empty in-memory database.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        Uri contact = activity.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
        for (String number : numbers) {
            values = new ContentValues();
            // parseId reads the trailing id of the new contact URI, for example 1 for
            // .../contacts/1, so each phone row points at that contact.
            values.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContentUris.parseId(contact));
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            activity.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        }
        return contact;
    }

    /** Taps the contacts button, checks the pick it asks for and hands it the result. */
    private void pick(int buttonId, int resultCode, Uri contact) {
        tap(buttonId);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, request.intent.getData());
        // The support library puts the fragment's index in the upper 16 bits of the request code;
        // the low 16 bits hold the fragment's own code, 3.
        assertEquals(3, request.requestCode & 0xffff);
        // The result goes back through the activity, which hands it to the fragment that asked for
        // it.
        shadowOf(activity).receiveResult(request.intent, resultCode, contact == null ? null : new Intent().setData(contact));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
