/*
 * Walks GiftSend through its form checks in one sequence. The screen shows the deal from the
 * "DealsConfirm" JSON and rejects a missing number. It fills the number from a contact pick, then
 * rejects an empty message and a number it does not accept, before handing the gift back. The
 * Contacts provider below answers the contact lookup with one spaced number, which also shows the
 * screen strips the spaces. On success the screen sets RESULT_OK with the extended gift JSON and
 * finishes.
 */
package lk.ideahub.dapp.module.deals.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.atlinkcom.mydeals.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import lk.ideahub.dapp.TestApp;

/** GiftSend, an entry point of its own (nothing in the app starts it), opened with a gift under "DealsConfirm". */
@RunWith(RobolectricTestRunner.class)
public class GiftSendTest {

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    @Test
    public void showsTheDealTakesAContactsNumberAndHandsBackACheckedGift() throws Exception {
        Activity gift = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), GiftSend.class)
                .putExtra("DealsConfirm", "{\"deal\":{\"dealId\":\"101\",\"caption\":\"20% off large pizzas\",\"actualValue\":\"2500\"}}"));
        // actualValue "2500" is shown as "Rs. 2500.00", with two decimals.
        assertTrue(TestApp.texts(gift.getWindow().getDecorView()).containsAll(Arrays.asList("20% off large pizzas", "Rs. 2500.00")));
        EditText mobile = gift.findViewById(R.id.et_mobile);
        EditText message = gift.findViewById(R.id.et_message);

        gift.findViewById(R.id.btn_send_gift).performClick();
        // With both fields empty, the number check fails first, so its error is the one set.
        assertEquals("Invalid mobile number", mobile.getError().toString());

        gift.findViewById(R.id.btn_cont).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(gift).getNextStartedActivityForResult();
        // The contact button asks a phone-number picker for a result, typed by the contacts Phone
        // content type.
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.intent.getType());
        // Registers the provider below under the contacts authority, so the screen's query on the
        // returned URI reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(gift).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        // The provider returns "077 123 4567"; the field receives it with the spaces removed.
        assertEquals("0771234567", mobile.getText().toString());

        gift.findViewById(R.id.btn_send_gift).performClick();
        assertEquals("Please enter a valid message", message.getError().toString());

        mobile.setText("0112345678");
        message.setText("Enjoy!");
        gift.findViewById(R.id.btn_send_gift).performClick();
        // With a message set, 0112345678 now fails the number check rather than the message check.
        assertEquals("Please use a valid Acme number", mobile.getError().toString());

        mobile.setText("0771234567");
        gift.findViewById(R.id.btn_send_gift).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gift).getResultCode());
        // 0771234567 goes out as 94771234567, with the leading 0 replaced by 94; receiverPhone and
        // giftMessage are added to the DealsConfirm JSON.
        assertTrue(shadowOf(gift).getResultIntent().getStringExtra("DealsConfirm").contains("\"receiverPhone\":\"94771234567\",\"giftMessage\":\"Enjoy!\""));
        assertTrue(gift.isFinishing());
    }

    /** The phone book: one number, stored with spaces. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI or selection, returns one row with a single NUMBER
            // column.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"077 123 4567"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The other operations return null or zero; the screen only queries.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
