/*
 * Sends a text command over UDP and then, depending on a type code, listens on the same socket for
 * replies and forwards each one to a Handler. The class is not a Thread: SendString and both
 * receive methods block the calling thread. The receive loop runs until the socket times out or
 * fails, or until isalwaysrun turns false. Each reply is posted as a Message whose what is the
 * requested code and whose obj is the trimmed text, and any receive error posts what = -1.
 * stopsocket closes and drops the socket, and the next call reopens it through newSocket.
 */
package com.ixvemex.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class DatagramSocketThread {
	DatagramSocket serversocket;
	DatagramPacket dp;
	DatagramPacket recdp;
	private String mip;
	private int mport;
	private Handler mhandler;
	public boolean isalwaysrun = true;
	private String data;
	
	public DatagramSocketThread(String ip, int port, Handler handler) {
		this.mip = ip;
		this.mport = port;
		mhandler = handler;
		newSocket();

	}

	private void newSocket() {
		if (serversocket == null) {
			try {
				// The socket is created unbound so address reuse can be enabled before binding to
				// the local port, which is the same number as the remote port mport.
				serversocket = new DatagramSocket(null);
				serversocket.setReuseAddress(true);
				serversocket.bind(new InetSocketAddress(mport));
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopsocket() {
		if (null != serversocket) {
			serversocket.close();
		}
		isalwaysrun = false;
		serversocket = null;
		recdp = null;
	}

	public void SendString(final String strsend, final int recievetype) {
		newSocket();
		// getBytes encodes with the platform default charset.
		byte[] buf = strsend.getBytes();

		try {
			dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(mip), mport);
			Log.i("sendstring", strsend);
			// The same packet is sent five times in a row.
			serversocket.send(dp);
			serversocket.send(dp);
			serversocket.send(dp);
			serversocket.send(dp);
			serversocket.send(dp);
			Log.i("发送","5条发送完毕");
		} catch (Exception e) {
			Log.i("sendstring", "SendStringError");
			e.printStackTrace();
			dp = null;
			this.stopsocket();
		}
		// This step runs even after a send error, because the receive methods reopen the socket.
		// Types 1 and 6 listen with a 5 s timeout and type 2 with 1 s; any other value returns
		// without listening.
		switch (recievetype) {
		case 1:
			this.ReceiveString(1);
			break;
		case 2:
			this.ReceiveString_formodechange(2);
			break;
		case 6:
			this.ReceiveString(6);
			break;
		default:
			break;
		}
	}

	public void ReceiveString(final int what) {
		newSocket();
		isalwaysrun = true;

		try {
			// Datagrams longer than 1024 bytes are cut to this size.
			byte[] recbuf = new byte[1024];
			recdp = new DatagramPacket(recbuf, recbuf.length);
			serversocket.setSoTimeout(5000);
			// The loop ends only by an exception, usually the 5 s timeout, so each listen finishes
			// with a -1 message unless isalwaysrun is cleared between packets.
			while(isalwaysrun){
				serversocket.receive(recdp);
				data = new String(recdp.getData(), 0, recdp.getLength());
				Log.i("huyanming", "data =" + data);
				Message msg = new Message();
				msg.what = what;
				msg.obj = data.trim();
				Log.i("aaaaaaa", data.trim());
				Log.i("aaaaaaa", "what="+what);
				mhandler.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.i("sock", "ReceiveStringError");
			Message msg = new Message();
			msg.what = -1;
			mhandler.sendMessage(msg);
			isalwaysrun = false;
			recdp = null;
		}

	}

	public void ReceiveString_formodechange(int what) {
		newSocket();
		isalwaysrun = true;
		try {
			byte[] recbuf = new byte[1024];
			recdp = new DatagramPacket(recbuf, recbuf.length);
			// A what of 3 or more is posted as 2 and keeps the socket's current timeout. That
			// timeout is zero, meaning wait forever, on a fresh socket.
			if(what<3)
			{
				serversocket.setSoTimeout(1000);
			}else {
				// 其余类型的监听统一按2处理
				what = 2;
			}
			
			while(isalwaysrun){
				serversocket.receive(recdp);
				data = new String(recdp.getData(), 0, recdp.getLength());
				Log.i("huyanming", "data =" + data);
				Message msg = new Message();
				msg.what = what;
				msg.obj = data.trim();
				Log.i("aaaaaaa", data.trim());
				mhandler.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.i("sock", "ReceiveStringError");
			Message msg = new Message();
			msg.what = -1;
			mhandler.sendMessage(msg);
			isalwaysrun = false;
			recdp = null;
		}

	}

}
