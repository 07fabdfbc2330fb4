package com.ixvemex.activity;

import static com.ixvemex.Loopback.open;
import static com.ixvemex.Loopback.record;
import static com.ixvemex.Loopback.row;
import static com.ixvemex.Loopback.tap;
import static com.ixvemex.Loopback.toast;
import static com.ixvemex.Loopback.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixvemex.Loopback;
import com.ixvemex.R;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Devices, rooms and the long-range set, from the settings screen to the gateway stand-in and back. */
public class DeviceRoomConfigTest extends FromSettings {

	@Test
	public void addEditDeleteDevice() throws Exception {
		Activity list = open(config, "设备管理");
		Activity add = open(list, "添加");
		// Type wheel item 0 gives type 0 in lamp(0). The room picker is left as it opens and
		// yields room 1.
		pick(add, "设备类型", p -> ((WheelView) p.findViewById(R.id.weeltype)).setCurrentItem(0), "确定");
		pick(add, "所属房间", p -> { }, "确定");
		type(add, R.id.et_lampname, "台灯");
		((CheckBox) add.findViewById(R.id.cb_lampislike)).performClick();
		tap(add, "保存");
		// toast(text) also sweeps the finished add screen, so the device list comes back to the
		// front before it is read.
		toast("操作成功");
		assertEquals("[room 1 added, device 1 added]", gateway.log().toString());
		reload();
		assertEquals("台灯 type 0 room 1 like true", lamp(0));

		ListView lv = (ListView) list.findViewById(R.id.lv_lampconfig);
		// The list always ends in a footer row, so one device makes two rows.
		// longRangeSetFromDeviceListFooter opens that last row.
		assertEquals("one device and the footer", 2, lv.getCount());
		Activity edit = row(list, lv, 0);
		type(edit, R.id.et_lampname, "壁灯");
		tap(edit, "保存");
		toast("修改成功");
		assertTrue(gateway.log().contains("device 1 changed"));
		reload();
		assertEquals("壁灯 type 0 room 1 like true", lamp(0));

		tap(row(list, lv, 0), "删除");
		toast("删除成功");
		assertTrue(gateway.log().contains("device 1 deleted"));
		reload();
		assertEquals(0, app.arrli.size());
		assertEquals("only the footer", 1, lv.getCount());
	}

	@Test
	public void deviceChecks() throws Exception {
		// Seeds a device with id 1 in table 2, in the field order that DeviceScreensTest.connect
		// uses.
		gateway.store(record(2, 1, 1, 1, "台灯", 1));
		reload();
		Activity list = open(config, "设备管理");
		Activity edit = row(list, (ListView) list.findViewById(R.id.lv_lampconfig), 0);
		type(edit, R.id.et_lampname, "客厅的大台灯");
		tap(edit, "保存");
		// The toast is read directly because the edit screen stays open after this rejection.
		// tap() has already reset older toasts.
		assertEquals("设备名最多不得超过5个字", ShadowToast.getTextOfLatestToast());
		tap(edit, "返回");

		checksTypeRoomAndName(open(list, "添加"), "客厅的大台灯");
		// Only the setup entries appear: neither the over-long edit nor any of the refused adds
		// reached the gateway.
		assertEquals("[room 1 added, device 1 added]", gateway.log().toString());
	}

	@Test
	public void addRenameDeleteRoom() throws Exception {
		Activity list = open(config, "房间管理");
		Activity add = open(list, "添加");
		// The wheel index is saved as the room type: index 3 shows up as "书房 3" in rooms().
		pick(add, "房间图标", p -> ((WheelView) p.findViewById(R.id.weelicon)).setCurrentItem(3), "确定");
		type(add, R.id.et_roomname, "书房");
		tap(add, "保存");
		toast("操作成功");
		assertEquals("[room 1 added, room 2 added]", gateway.log().toString());
		reload();
		assertEquals("我的房间 0, 书房 3", rooms());

		ListView lv = (ListView) list.findViewById(R.id.lv_roomconfig);
		assertEquals(2, lv.getCount());
		// Row 0 is the default room and row 1 is the one just added.
		Activity edit = row(list, lv, 1);
		pick(edit, "房间图标", p -> ((WheelView) p.findViewById(R.id.weelicon)).setCurrentItem(2), "确定");
		type(edit, R.id.et_roomname, "卧室");
		tap(edit, "保存");
		toast("修改成功");
		assertTrue(gateway.log().contains("room 2 changed"));
		reload();
		assertEquals("我的房间 0, 卧室 2", rooms());

		tap(row(list, lv, 1), "删除");
		toast("删除操作成功");
		assertTrue(gateway.log().contains("room 2 deleted"));
		reload();
		assertEquals("我的房间 0", rooms());
		assertEquals(1, lv.getCount());
	}

	@Test
	public void roomChecks() throws Exception {
		Activity list = open(config, "房间管理");
		ListView lv = (ListView) list.findViewById(R.id.lv_roomconfig);
		Activity edit = row(list, lv, 0);
		// Row 0 is the only room, so deleting it is refused before any content check.
		tap(edit, "删除");
		assertEquals("无法删除全部房间请至少保留一个房间", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_roomname, "我的大房间呀");
		tap(edit, "保存");
		assertEquals("房间名最多不得超过5个字", ShadowToast.getTextOfLatestToast());
		tap(edit, "返回");

		// After the reload the room holds a device, so deleting it is refused for that reason
		// instead.
		gateway.store(record(2, 1, 1, 1, "台灯", 1));
		reload();
		tap(row(list, lv, 0), "删除");
		assertEquals("房间内包含设备，请清空设备后再删除房间", ShadowToast.getTextOfLatestToast());
		assertEquals("[room 1 added, device 1 added]", gateway.log().toString());
	}

	@Test
	public void longRangeSetFromDeviceListFooter() throws Exception {
		Activity list = open(config, "设备管理");
		ListView lv = (ListView) list.findViewById(R.id.lv_lampconfig);
		// The footer is the last row, at getCount() - 1.
		Activity set = row(list, lv, lv.getCount() - 1);
		set.findViewById(R.id.btn_long_range_set).performClick();
		Loopback.waitLog(gateway, "long-range set");
	}

	String lamp(int i) {
		// trim() also strips the zero chars that pad a 10-byte name read from the gateway, since
		// String.trim drops every char up to a space.
		return app.arrli.get(i).getName().trim() + " type " + app.arrli.get(i).getType() + " room "
				+ app.arrli.get(i).getFromroom() + " like " + app.arrli.get(i).isLike();
	}

	String rooms() {
		// Builds "name type" pairs joined by ", ", for example "我的房间 0, 书房 3".
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < app.arrri.size(); i++) {
			s.append(i > 0 ? ", " : "").append(app.arrri.get(i).getRoomName().trim()).append(' ')
					.append(app.arrri.get(i).getRoomType());
		}
		return s.toString();
	}
}
