// Stand-in for the relay server (remote login, gateway envelopes, timers, push switches, password change), which does not exist here.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

// Messages start with their total length (2 bytes, little-endian, counting itself), then a head:
// 20202020 wraps one gateway frame, 10101010 carries a code (20000 login, 30000 password,
// 40000 heartbeat, 60000 push switch, 70000 timer set, 70001 timer list).
public class RelayStandIn {
	static final byte[] OFFLINE = { 4, 0, 0x2f, 0x22 };
	static final byte[] REFUSED = { 4, 0, 0, 1 };

	final GatewayStandIn gw;
	final ServerSocket server;
	final Thread acceptor;
	// logged-in connections and their session keys
	final Map<Socket, Integer> sessions = new HashMap<Socket, Integer>();
	final List<Socket> open = new ArrayList<Socket>();
	final Map<Integer, Boolean> pushes = new HashMap<Integer, Boolean>();
	// timer items as the list reply carries them: id(2) week loop ifopen time(4) dataLen(2) data(16)
	final TreeMap<Integer, byte[]> timers = new TreeMap<Integer, byte[]>();

	RelayStandIn(GatewayStandIn gw) throws IOException {
		this.gw = gw;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", 9999));
		acceptor = GatewayStandIn.thread(new Runnable() { public void run() { accept(); } });
	}

	void close() {
		GatewayStandIn.quiet(server);
		synchronized (open) {
			for (Socket s : open)
				GatewayStandIn.quiet(s);
		}
		GatewayStandIn.join(Arrays.asList(acceptor));
	}

	// an alarm goes to every logged-in app unless its push switch for that sensor is off
	void push(byte[] alarm, int sensorId) {
		synchronized (open) {
			if (Boolean.FALSE.equals(pushes.get(sensorId)))
				return;
			for (Socket s : sessions.keySet())
				GatewayStandIn.send(s, alarm);
		}
	}

	void accept() {
		try {
			while (true) {
				final Socket s = server.accept();
				s.setTcpNoDelay(true);
				synchronized (open) {
					open.add(s);
				}
				GatewayStandIn.thread(new Runnable() { public void run() { serve(s); } });
			}
		} catch (IOException e) {
		}
	}

	void serve(Socket s) {
		byte[] buf = new byte[8192];
		int n = 0;
		try {
			InputStream in = s.getInputStream();
			for (int r; (r = in.read(buf, n, buf.length - n)) > 0;) {
				n += r;
				int len;
				while (n >= 2 && (len = u16(buf, 0)) <= n) {
					GatewayStandIn.send(s, message(s, Arrays.copyOf(buf, len)));
					System.arraycopy(buf, len, buf, 0, n - len);
					n -= len;
				}
			}
		} catch (IOException e) {
		}
		synchronized (open) {
			open.remove(s);
			sessions.remove(s);
		}
		GatewayStandIn.quiet(s);
	}

	byte[] message(Socket s, byte[] m) {
		if (i32(m, 2) == 20202020) {
			int w = u16(m, 6);
			String wgid = str(m, 8, w);
			Integer key;
			synchronized (open) {
				key = sessions.get(s);
			}
			if (!wgid.equals(gw.id) || key == null || key != i32(m, 8 + w))
				return OFFLINE;
			int inner = 14 + w + u16(m, 12 + w);
			return GatewayStandIn.join(gw.handle(Arrays.copyOfRange(m, inner, m.length)), false);
		}
		int code = i32(m, 6);
		if (code == 20000) {
			int w = u16(m, 10), p = u16(m, 12 + w);
			if (!str(m, 12, w).equals(gw.id) || !str(m, 14 + w, p).equalsIgnoreCase(gw.md5)) {
				gw.say("relay login refused");
				return REFUSED;
			}
			int key = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
			synchronized (open) {
				sessions.put(s, key);
			}
			gw.say("relay login " + gw.id);
			return new byte[] { 8, 0, 0, 0, (byte) key, (byte) (key >> 8), (byte) (key >> 16), (byte) (key >> 24) };
		}
		if (code == 30000) {
			int w = u16(m, 10), p = u16(m, 12 + w), q = u16(m, 14 + w + p);
			synchronized (gw) {
				if (!str(m, 12, w).equals(gw.id) || !str(m, 14 + w, p).equalsIgnoreCase(gw.md5)) {
					gw.say("password change refused");
					return REFUSED;
				}
				gw.md5 = str(m, 16 + w + p, q).toLowerCase();
			}
			gw.say("password changed");
			return new byte[] { 4, 0, 0, 0 };
		}
		if (code == 40000)
			return new byte[] { 6, 0, 0x5f, 0x51, 0, 0 };
		if (code == 60000) {
			int u = u16(m, 10), w = u16(m, 12 + u);
			int sensor = u16(m, 14 + u + w);
			synchronized (open) {
				pushes.put(sensor, m[16 + u + w] == 1);
			}
			gw.say("push sensor " + sensor + (m[16 + u + w] == 1 ? " on" : " off"));
			return new byte[] { 6, 0, 0x1f, 0x10, 0, 0 };
		}
		if (code == 70000)
			return timer(m);
		if (code == 70001) {
			synchronized (timers) {
				byte[] r = new byte[10 + 27 * timers.size()];
				le(r, 0, r.length, 2);
				le(r, 2, 70001, 4);
				le(r, 8, timers.size(), 2);
				int o = 10;
				for (byte[] t : timers.values()) {
					System.arraycopy(t, 0, r, o, 27);
					o += 27;
				}
				return r;
			}
		}
		return new byte[0];
	}

	// timer set: id(2) wgidLen(2) wgid type week loop time(4) dataLen(2) data; type 1 on, 2 off, 0 delete
	byte[] timer(byte[] m) {
		// Timers here are only stored and listed back, and none ever fires, unlike on a real
		// relay, where a timer switches its device at the time it was set for.
		int id = u16(m, 10), o = 14 + u16(m, 12), type = m[o];
		synchronized (timers) {
			if (type == 0) {
				timers.remove(id);
				gw.say("timer " + id + " deleted");
			} else {
				byte[] t = new byte[27];
				le(t, 0, id, 2);
				t[2] = m[o + 1];
				t[3] = m[o + 2];
				t[4] = (byte) (type == 1 ? 1 : 0);
				System.arraycopy(m, o + 3, t, 5, 22);
				gw.say("timer " + id + (timers.put(id, t) == null ? " added" : type == 1 ? " enabled" : " disabled"));
			}
		}
		return new byte[] { 6, 0, 0x2f, 0x10, 0, 0 };
	}

	static int u16(byte[] b, int o) {
		return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8;
	}

	static int i32(byte[] b, int o) {
		return u16(b, o) | u16(b, o + 2) << 16;
	}

	static void le(byte[] b, int o, int v, int n) {
		for (int i = 0; i < n; i++)
			b[o + i] = (byte) (v >> 8 * i);
	}

	static String str(byte[] b, int o, int n) {
		return new String(b, o, n, StandardCharsets.UTF_8);
	}
}
