// Stand-in for the AirM2M SmartLink SDK's com.airm2m.sdk.smartlink.
package com.airm2m.sdk;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * While open, broadcasts "SMARTLINK\n" + ssid + "\n" + password once a second by UDP to port
 * 48899 of the host named by the system property ixvemex.broadcast (255.255.255.255 by default).
 */
public class smartlink {
	private static final int PORT = 48899;

	private DatagramSocket socket;
	private Thread sender;

	/** Returns 0 when started, -1 for a missing ssid or password, -2 when already open, -3 on a socket error. */
	public synchronized int open(String ssid, String password) {
		if (ssid == null || ssid.length() == 0 || password == null) {
			return -1;
		}
		if (sender != null) {
			return -2;
		}
		byte[] data = ("SMARTLINK\n" + ssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
		final DatagramPacket packet;
		try {
			InetAddress host = InetAddress.getByName(System.getProperty("ixvemex.broadcast", "255.255.255.255"));
			packet = new DatagramPacket(data, data.length, host, PORT);
			socket = new DatagramSocket();
			socket.setBroadcast(true);
		} catch (Exception e) {
			return -3;
		}
		final DatagramSocket s = socket;
		sender = new Thread(new Runnable() {
			public void run() {
				try {
					while (!Thread.currentThread().isInterrupted()) {
						s.send(packet);
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					// closed by close()
				}
			}
		}, "smartlink");
		sender.start();
		return 0;
	}

	public synchronized void close() {
		if (sender == null) {
			return;
		}
		sender.interrupt();
		socket.close();
		sender = null;
		socket = null;
	}
}
