/*
 * Checks helper rules the app relies on: little-endian number encoding, lowercase hex conversion,
 * first-free ids for rooms and sensors, progress-dialog timeouts and the arming list's two extra
 * rows. Each test builds its inputs directly against the application object, without a gateway.
 */
package com.ixvemex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.OnekeysafeAdapter;
import com.ixvemex.model.OnekeysafeItem;
import com.ixvemex.model.RoomItem;
import com.ixvemex.model.SecurityItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the app's own helper classes carry, which the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * The Robolectric application. Tests replace its lists directly, so each check sees only the
	 * items it puts there.
	 */
	MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Test
	public void numbersAreLittleEndianAndRoundTrip() {
		// 10101010 is 0x009a2112, so its four bytes written low first print as 12219a00.
		assertEquals("12219a00", CommonUtil.bytesToHexString(Message2byteUtil.intToBytes2(10101010)));
		byte[] b = { 9, 0, 0x40, (byte) 0x9c, 0, 0 };
		// Offset 2 reads bytes 40 9c 00 00 low first, giving 0x9c40, which is 40000.
		assertEquals(40000, Message2byteUtil.bytesToInt2(b, 2));
		assertEquals("1400", CommonUtil.bytesToHexString(Message2byteUtil.shortTobyte2((short) 20)));
		// -2 round-trips, so bytesToShort2 keeps the sign of the value shortTobyte2 wrote.
		assertEquals(-2, Message2byteUtil.bytesToShort2(Message2byteUtil.shortTobyte2((short) -2)));
		// a relay reply starts with its own length
		assertEquals(4, Message2byteUtil.bytesToShort2(CommonUtil.hextoByte("04002f22")));
	}

	@Test
	public void hexIsLowercaseTwoDigitsAndNullStaysNull() {
		assertNull(CommonUtil.bytesToHexString(null));
		// Each byte gives two lowercase digits, so 0x0a keeps its leading zero.
		assertEquals("0aff", CommonUtil.bytesToHexString(new byte[] { 0x0a, (byte) 0xff }));
		assertTrue(Arrays.equals(new byte[] { (byte) 0xaa, 0x55 }, CommonUtil.hextoByte("aa55")));
	}

	/**
	 * With ids 1 and 3 taken, a new room gets 2, the lowest gap. Each new sensor takes the next id
	 * from 1 up to 240 with an empty error. Once 240 are in the list, the next one reports error.
	 */
	@Test
	public void newRoomsAndSensorsTakeTheFirstFreeId() {
		app.arrri = new ArrayList<RoomItem>();
		for (int id : new int[] { 1, 3 }) {
			RoomItem r = new RoomItem(app);
			r.setId(id);
			app.arrri.add(r);
		}
		assertEquals(2, new RoomItem(app).getId());
		app.arrse = new ArrayList<SecurityItem>();
		for (int id = 1; id <= 240; id++) {
			SecurityItem s = new SecurityItem(app);
			assertEquals(id, s.getId());
			assertEquals("", s.getError());
			app.arrse.add(s);
		}
		assertEquals("error", new SecurityItem(app).getError());
	}

	/**
	 * Both dialogs have a 1000 ms timeout. At 500 ms neither listener has run, and by 1500 ms each
	 * has run once. The first dialog closes itself, while the _foraotologin one stays showing.
	 */
	@Test
	public void progressDialogsCallTheirListenerAtTheTimeout() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		int[] calls = new int[2];
		MyProgressDialog closing = MyProgressDialog.createProgressDialog(screen, 1000, d -> calls[0]++);
		MyProgressDialog_foraotologin staying = MyProgressDialog_foraotologin.createProgressDialog(screen, 1000,
				d -> calls[1]++);
		closing.show();
		staying.show();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("[0, 0]", Arrays.toString(calls));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("[1, 1]", Arrays.toString(calls));
		assertFalse(closing.isShowing());
		assertTrue(staying.isShowing());
	}

	/**
	 * The adapter adds two fixed rows after the given profiles, so one profile gives three rows;
	 * each row's view is built fresh with a null convertView.
	 */
	@Test
	public void armingListEndsWithArmAllAndDisarmAll() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		OnekeysafeItem night = new OnekeysafeItem(app);
		night.setName("夜间");
		ListView list = new ListView(screen);
		OnekeysafeAdapter adapter = new OnekeysafeAdapter(screen, Arrays.asList(night));
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("[夜间, 全部布防, 全部撤防]", rows.toString());
	}
}
