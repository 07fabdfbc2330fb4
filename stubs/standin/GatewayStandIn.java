// Stand-in for the smart-home gateway device (discovery, TCP 8266 control, Wi-Fi module on 48899), which does not exist here.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class GatewayStandIn {
	static final String HOST = "127.0.0.2";
	static final String ASK = "Are You AirM2M IOT Smart Device?";
	static final String SCAN = "+ok=\nCh,SSID,BSSID,Security,Indicator\n"
			+ "1,HomeWiFi,00:11:22:33:44:55,WPA2PSK/AES,80\n"
			+ "6,Office,00:11:22:33:44:66,WPA1PSKWPA2PSK/TKIPAES,55\n"
			+ "11,Guest,00:11:22:33:44:77,NONE,30\n";
	// per table 1..8: record size, ff count of its end marker, which version counter it bumps
	static final int[] REC = { 0, 23, 26, 26, 25, 0, 30, 87, 87 };
	static final int[] FF = { 0, 19, 22, 22, 21, 14, 26, 83, 84 };
	static final int[] VER = { 0, 1, 2, 3, 4, 5, 2, 4, 4 };
	static final String[] NAME = { "", "room", "device", "device", "scene", "", "sensor", "event", "onekey" };

	final String id;
	String md5;
	final int[] ver = new int[6];
	// record bodies (the record without its 11-byte head and last byte), by key
	final List<TreeMap<Integer, byte[]>> tables = new ArrayList<TreeMap<Integer, byte[]>>();
	final List<String> log = new ArrayList<String>();
	final List<Socket> apps = new ArrayList<Socket>();
	final Set<String> smartlinks = new HashSet<String>();
	String lastAt = "", ssid = "";
	DatagramSocket disc, wifi;
	ServerSocket tcp;
	RelayStandIn relay;
	// the listener threads; a socket closed under a blocked receive or accept is freed only when its thread leaves
	final List<Thread> threads = new ArrayList<Thread>();

	GatewayStandIn(String id, String password) {
		this.id = id;
		md5 = md5(password);
		for (int t = 0; t <= 8; t++)
			tables.add(new TreeMap<Integer, byte[]>());
	}

	public static GatewayStandIn start(String gatewayId, String password) throws IOException {
		final GatewayStandIn g = new GatewayStandIn(gatewayId, password);
		try {
			g.disc = udp(1025);
			g.wifi = udp(48899);
			g.tcp = new ServerSocket();
			g.tcp.setReuseAddress(true);
			g.tcp.bind(new InetSocketAddress(HOST, 8266));
			g.relay = new RelayStandIn(g);
		} catch (IOException e) {
			g.close();
			throw e;
		}
		g.threads.add(thread(new Runnable() { public void run() { g.discovery(); } }));
		g.threads.add(thread(new Runnable() { public void run() { g.wifiModule(); } }));
		g.threads.add(thread(new Runnable() { public void run() { g.accept(); } }));
		return g;
	}

	public void close() {
		quiet(disc);
		quiet(wifi);
		quiet(tcp);
		if (relay != null)
			relay.close();
		synchronized (apps) {
			for (Socket s : apps)
				quiet(s);
		}
		join(threads);
	}

	/**
	 * Alarms here come only from this method, which the main loop calls for each "alarm N" line on
	 * standard input, and not from a real sensor going off.
	 */
	public void alarm(int sensorId) {
		byte[] unit = new byte[26];
		synchronized (this) {
			byte[] s = tables.get(6).get(sensorId);
			if (s == null) {
				s = new byte[18];
				s[0] = (byte) sensorId;
			}
			System.arraycopy(new byte[] { (byte) 0xaa, 0x55, 1, 1, 1, 1, 0x13, (byte) 0xc2 }, 0, unit, 0, 8);
			System.arraycopy(s, 0, unit, 8, 18);
			say("sensor " + sensorId + " alarm");
			byte[] e = tables.get(7).get(s[17] & 0xff);
			if (e != null)
				runEvent(e);
		}
		byte[] msg = join(Arrays.asList(unit), true);
		synchronized (apps) {
			for (Socket a : apps)
				send(a, msg);
		}
		relay.push(msg, sensorId);
	}

	public List<String> log() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	public void store(byte[] frame) {
		handle(frame);
	}

	public static void main(String[] args) throws Exception {
		GatewayStandIn g = start(args[0], args[1]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			if (w.length == 2 && w[0].equals("alarm"))
				g.alarm(Integer.parseInt(w[1]));
		}
		Thread.sleep(Long.MAX_VALUE);
	}

	// one gateway frame in, the reply units out (without the local prefix)
	synchronized List<byte[]> handle(byte[] f) {
		List<byte[]> out = new ArrayList<byte[]>();
		int cmd = f[7] & 0xff;
		if (cmd == 0xa9) {
			out.add(new byte[] { (byte) 0xaa, 0x55, 0, 0, 0, 0, 2, (byte) 0xa9, 0x33 });
			return out;
		}
		if (cmd == 0xb0)
			return dump();
		if (cmd == 0xb3) {
			int t = f[8];
			byte[] body = Arrays.copyOfRange(f, 10, 10 + REC[t] - 12);
			byte[] old = tables.get(t).put(key(t, body, 0), body);
			ver[VER[t]]++;
			say(NAME[t] + " " + appId(t, body, 0) + (old == null ? " added" : " changed"));
		} else if (cmd == 0xb4) {
			int t = f[13];
			tables.get(t).remove(key(t, f, 14));
			if (t == 2 || t == 3)
				tables.get(4).remove(appId(t, f, 14));
			ver[VER[t]]++;
			say(NAME[t] + " " + appId(t, f, 14) + " deleted");
		} else if (cmd == 0xa4 && f[4] != 0 && f[5] != 0) {
			// an IR key frame is 14 bytes; one its length byte cuts short carries no key
			say("device " + ((f[5] & 0xff) + base(f[4])) + (f.length < 14 ? " frame cut short" : " key " + (f[3] & 0xff)));
		} else if (cmd == 0xa4) {
			// Switch, curtain, dimmer, colour and delay commands here only add a log line and get
			// the fixed acknowledgement at the end of handle. No device changes state, unlike on a
			// real gateway, which drives the device it is told to.
			say("device " + (f[3] & 0xff) + " " + word(f[13], "off", "on", "press", "", "white", "colour"));
		} else if (cmd == 0xaa) {
			say("device " + (f[3] & 0xff) + " " + word(f[13], "close", "open", "stop", "setting", "", ""));
		} else if (cmd == 0xa3 && f[13] == 1) {
			say("device " + (f[3] & 0xff) + " level " + f[14]);
		} else if (cmd == 0xa3) {
			say("device " + (f[3] & 0xff) + " colour r=" + (f[15] & 0xff) + " g=" + (f[16] & 0xff) + " b="
					+ (f[17] & 0xff) + " w=" + (f[18] & 0xff));
		} else if (cmd == 0xa6) {
			String d = "device " + (f[3] & 0xff) + " delay ";
			say(f[14] == 1 ? d + f[13] + " min on" : f[13] == 0 ? d + "cancel" : d + f[13] + " min off");
		} else if (cmd == 0xa5 && f[13] == 1) {
			runScene(f[14]);
		} else if (cmd == 0xa5) {
			editScene(f[3] & 0xff, f[14], f[15]);
		} else if (cmd == 0xc1) {
			byte[] s = tables.get(6).get(f[10] & 0xff);
			byte[] code = { 0x1a, 0x2b, f[10] };
			if (s != null)
				System.arraycopy(code, 0, s, 1, 3);
			ver[2]++;
			say("sensor " + (f[10] & 0xff) + " learned " + hex(code));
			out.add(new byte[] { (byte) 0xaa, 0x55, 0, 0, 0, 0, 6, (byte) 0xc0, f[10], 1, code[0], code[1], code[2] });
			return out;
		} else if (cmd == 0xab) {
			say("long-range set");
		} else if (cmd == 0xc3) {
			arm(f[8] & 0xff);
			ver[2]++;
			out.add(Arrays.copyOf(f, 10));
			return out;
		}
		out.add(new byte[] { (byte) 0xaa, 0x55, 1, 1, 1, 1, 2, (byte) 0xb1, 1 });
		return out;
	}

	// the table dump: each table's records, then its end marker carrying the table version
	List<byte[]> dump() {
		List<byte[]> out = new ArrayList<byte[]>();
		for (int t = 1; t <= 8; t++) {
			for (byte[] body : tables.get(t).values()) {
				byte[] r = new byte[REC[t]];
				r[0] = (byte) 0xaa;
				r[1] = 0x55;
				r[2] = (byte) t;
				r[3] = (byte) ver[VER[t]];
				System.arraycopy(body, 0, r, 11, body.length);
				r[r.length - 1] = 1;
				out.add(r);
			}
			byte[] m = new byte[4 + FF[t] + (t == 8 ? 1 : 0)];
			Arrays.fill(m, 4, 4 + FF[t], (byte) 0xff);
			m[0] = (byte) 0xaa;
			m[1] = 0x55;
			m[2] = (byte) t;
			m[3] = (byte) ver[VER[t]];
			out.add(m);
		}
		return out;
	}

	// scene body: remoter, device id, wire type, then (scene number, state) for scenes 0..4; state ff = not in it
	void editScene(int device, int scene, int action) {
		byte[] b = tables.get(4).get(device);
		if (b == null) {
			b = new byte[13];
			for (int i = 0; i < 5; i++) {
				b[3 + 2 * i] = (byte) i;
				b[4 + 2 * i] = (byte) 0xff;
			}
			byte[] d = device < 241 ? tables.get(2).get(device)
					: tables.get(3).get(device < 251 ? (device - 240) | 3 << 8 : (device - 250) | 2 << 8);
			b[0] = d == null ? 0 : d[0];
			b[1] = (byte) device;
			b[2] = d == null ? 0 : d[2];
		}
		if (scene < 5)
			b[4 + 2 * scene] = (byte) (action == 2 ? 0xff : action);
		tables.get(4).put(device, b);
		ver[4]++;
		say("scene " + scene + " device " + device + (action == 2 ? " removed" : action == 1 ? " on" : " off"));
	}

	void runScene(int scene) {
		say("scene " + scene + " run");
		for (byte[] b : tables.get(4).values())
			if (scene < 5 && b[4 + 2 * scene] != (byte) 0xff)
				say("device " + (b[1] & 0xff) + (b[4 + 2 * scene] == 1 ? " on" : " off"));
	}

	// event body: id, name[10], 32 (key, value) pairs; keys f1..f6 are the scenes
	void runEvent(byte[] e) {
		say("event " + (e[0] & 0xff) + " run");
		for (int i = 11; i < 75; i += 2) {
			int k = e[i] & 0xff;
			if (k >= 0xf1 && k <= 0xf6)
				runScene(k - 0xf1);
			else if (k != 0xff)
				say("device " + k + " " + word(e[i + 1], "off", "on", "", "", "", ""));
		}
	}

	// one-key arm: 1f arms every sensor, 20 disarms every sensor, else the group's (sensor, 01|00) pairs
	void arm(int group) {
		byte[] o = tables.get(8).get(group);
		say("onekey " + (group == 0x1f ? "all armed" : group == 0x20 ? "all disarmed" : group + " run"));
		for (byte[] s : tables.get(6).values()) {
			int v = group == 0x1f ? 1 : group == 0x20 ? 0 : -1;
			for (int i = 11; o != null && i < 75; i += 2)
				if (o[i] == s[0])
					v = o[i + 1];
			if (v >= 0) {
				s[15] = (byte) v;
				say("sensor " + (s[0] & 0xff) + (v == 1 ? " armed" : " disarmed"));
			}
		}
	}

	void discovery() {
		byte[] b = new byte[1024];
		try {
			while (true) {
				DatagramPacket p = new DatagramPacket(b, b.length);
				disc.receive(p);
				if (new String(b, 0, p.getLength(), StandardCharsets.UTF_8).trim().equals(ASK)) {
					// The discovery reply names the loopback address that every socket here binds,
					// not the network address a gateway on a real LAN would report.
					byte[] r = ("IOT gateway." + id + " " + HOST).getBytes(StandardCharsets.UTF_8);
					disc.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
				}
			}
		} catch (IOException e) {
		}
	}

	void wifiModule() {
		byte[] b = new byte[1024];
		try {
			while (true) {
				DatagramPacket p = new DatagramPacket(b, b.length);
				wifi.receive(p);
				String s = new String(b, 0, p.getLength(), StandardCharsets.UTF_8);
				if (s.startsWith("SMARTLINK\n")) {
					String[] w = s.split("\n", 3);
					if (smartlinks.add(w[1] + "\n" + w[2]))
						say("smartlink ssid=" + w[1] + " key=" + w[2]);
					continue;
				}
				String c = s.trim();
				if (!c.equals(lastAt)) {
					lastAt = c;
					// Setting the SSID and key here only logs them, and so does a SmartLink
					// broadcast. No network is ever joined, unlike on a real Wi-Fi module given
					// these settings.
					if (c.equals("AT+WSCAN"))
						say("wifi scan");
					else if (c.startsWith("AT+WSSSID="))
						ssid = c.substring(10);
					else if (c.startsWith("AT+WSKEY="))
						say("wifi set ssid=" + ssid + " key=" + c.substring(9));
					else if (c.startsWith("AT+"))
						say("wifi " + c.substring(3));
				}
				byte[] r = (c.equals("AT+WSCAN") ? SCAN : "+ok\r\n\r\n").getBytes(StandardCharsets.UTF_8);
				wifi.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
			}
		} catch (IOException e) {
		}
	}

	void accept() {
		try {
			while (true) {
				final Socket s = tcp.accept();
				s.setTcpNoDelay(true);
				synchronized (apps) {
					apps.add(s);
				}
				thread(new Runnable() { public void run() { serve(s); } });
			}
		} catch (IOException e) {
		}
	}

	// local app connection: frames are aa 55, four bytes, length L, then L bytes
	void serve(Socket s) {
		byte[] buf = new byte[4096];
		int n = 0;
		try {
			InputStream in = s.getInputStream();
			for (int r; (r = in.read(buf, n, buf.length - n)) > 0;) {
				n += r;
				int p = 0;
				while (true) {
					while (p + 1 < n && !(buf[p] == (byte) 0xaa && buf[p + 1] == 0x55))
						p++;
					if (p + 7 > n || p + 7 + (buf[p + 6] & 0xff) > n)
						break;
					int len = 7 + (buf[p + 6] & 0xff);
					send(s, join(handle(Arrays.copyOfRange(buf, p, p + len)), true));
					p += len;
				}
				System.arraycopy(buf, p, buf, 0, n - p);
				n -= p;
			}
		} catch (IOException e) {
		}
		synchronized (apps) {
			apps.remove(s);
		}
		quiet(s);
	}

	// local replies put a 16-byte prefix (unit length, little-endian, then zeros) before every unit
	static byte[] join(List<byte[]> units, boolean local) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] u : units) {
			if (local)
				o.write(new byte[] { (byte) (u.length + 16), (byte) ((u.length + 16) >> 8), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						0, 0 }, 0, 16);
			o.write(u, 0, u.length);
		}
		return o.toByteArray();
	}

	static void send(Socket s, byte[] b) {
		if (b.length == 0)
			return;
		try {
			synchronized (s) {
				s.getOutputStream().write(b);
			}
		} catch (IOException e) {
			quiet(s);
		}
	}

	// tables 2 and 3 are keyed by the device id (and the IR type); the others by their first field
	static int key(int t, byte[] b, int o) {
		return t == 2 ? b[o + 1] & 0xff : t == 3 ? (b[o + 1] & 0xff) | (b[o + 2] & 0xff) << 8 : b[o] & 0xff;
	}

	static int appId(int t, byte[] b, int o) {
		return t == 2 ? b[o + 1] & 0xff : t == 3 ? (b[o + 1] & 0xff) + base(b[o + 2]) : b[o] & 0xff;
	}

	// IR wire type 2 TV, 3 air-con, 4 music: the app numbers them from 251, 241, 261
	static int base(int irType) {
		return irType == 2 ? 250 : irType == 3 ? 240 : 260;
	}

	// state bytes 0a, 0b, 0c, 0d, 32, 33
	static String word(byte v, String a, String b, String c, String d, String white, String colour) {
		String[] w = { a, b, c, d };
		String r = v >= 10 && v <= 13 ? w[v - 10] : v == 0x32 ? white : v == 0x33 ? colour : "";
		return r.length() > 0 ? r : "state " + hex(new byte[] { v });
	}

	void say(String line) {
		synchronized (log) {
			log.add(line);
		}
		System.out.println(line);
	}

	static DatagramSocket udp(int port) throws IOException {
		DatagramSocket d = new DatagramSocket(null);
		d.setReuseAddress(true);
		d.bind(new InetSocketAddress(HOST, port));
		return d;
	}

	static Thread thread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	static void join(List<Thread> threads) {
		try {
			for (Thread t : threads)
				t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static void quiet(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
