/*
 * Keeps one TCP client connection per instance and moves bytes between it and two Android
 * Handlers. run() connects, then starts a sender thread that every 500 ms writes the head of a
 * shared send queue, and then loops, forwarding whatever bytes arrive to the receive handler. Two
 * volatile flags coordinate the threads: isRun pauses both loops while the link is down, and
 * isThreadrun ends them; close() clears isThreadrun first. A separate timer drives keepAlive,
 * which counts unanswered heartbeats in the application object and reports a disconnect through
 * the handlers once the count reaches two.
 */
package com.ixvemex.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvemex.MyApplication;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SocThread extends Thread {
	private String TAG = "socket"; // 日志标识
	
	private String mhost;
	private int port;
	private int timeout = 10000; //读取超时时间（毫秒）
	public InetSocketAddress isa;
	private InputStream in;
	private BufferedInputStream bis;
	public OutputStream out;
	public Socket client = null;
	private MyApplication myapp;
	private Handler inHandler;
	private Handler outHandler;
	/**
	 * Set by sendMsg, sendMsgForLightOrDelay and a successful conn(); cleared by a failed connect,
	 * any send or receive failure, keepAlive at its second missed heartbeat, and close().
	 */
	public volatile boolean isRun; //控制发送线程和接受线程运行和停止的
	public volatile boolean isThreadrun = true; //控制整个socket线程的执行和停止
	/**
	 * Only the head entry is ever written, and an entry leaves the queue only after its write
	 * completes, so a failed write leaves it queued.
	 */
	public ArrayList<byte[]> sendQueue; //缓存发送的信息队列
	/**
	 * Incremented on every conn() call, whether or not the connection succeeds.
	 */
	public int count_conect_times = 0; //客户端连接次数
	public Timer timer; //心跳计时器

	public SocThread(Handler handlerin, Handler handlerout,
			MyApplication myapp, String host, int port) {
		this.inHandler = handlerin;
		this.outHandler = handlerout;
		this.myapp = myapp;
		this.mhost = host;
		this.port = port;
		sendQueue = new ArrayList<byte[]>();
	}

	/**
	 * 信息添加到缓存发送队列中
	 * @param msg 要发送的数据
	 */
	public synchronized void sendMsg(byte[] msg) {
		// The queue is also read and trimmed by the sender thread, under the same lock. Setting
		// isRun lets that thread resume sending.
		this.isRun = true;
		this.sendQueue.add(msg);
	}
	
	/**
	 * 清空发送队列后只保留这一条信息，拖动灯光或是延迟时调用
	 * @param msg 要发送的数据
	 */
	public synchronized void sendMsgForLightOrDelay(byte[] msg)
	{
		// Clearing drops any backlog, so only the latest request goes out; for example, three
		// pending messages are replaced by this one, which is sent on the next sender tick.
		this.isRun = true;
		this.sendQueue.clear();
		this.sendQueue.add(msg);
	}


	/**
	 * 建立socket连接，已有连接时先关闭再重连
	 */
	public void conn() {
		Log.i("keep","conn呗调用");
		count_conect_times++;
		try
		{
			// When a socket already exists, its streams and the socket are closed and the
			// heartbeat timer is cancelled before a fresh socket is opened; conn() itself does not
			// restart the timer.
			if(this.client!=null)
			{
				if(in!=null)
				{
					in.close();
				}
				if(bis!=null)
				{
					bis.close();
				}
				if(out!=null)
				{
					out.close();
				}
				if(client!=null)
				{
					client.close();
				}
				if(timer!=null)
				{
					timer.cancel();
				}
				in = null;
				bis = null;
				out = null;
				client = null;
				client = new Socket();
				isa = new InetSocketAddress(mhost, port);
				// The connect waits up to 5000 ms; no read timeout is set, so reads block until
				// data or the end of the stream arrives.
				this.client.setKeepAlive(true);
				this.client.setReuseAddress(true);
				this.client.connect(isa, 5000);
				in = client.getInputStream();
				bis = new BufferedInputStream(in);
				out = client.getOutputStream();
				// Success resumes both loops and resets to 0 the missed-heartbeat count that
				// keepAlive raises.
				isRun = true;
				myapp.keepalive = 0;
				Log.i("链接","链接成功1");
			}
			else
			{
				client = new Socket();
				isa = new InetSocketAddress(mhost, port);
				this.client.setKeepAlive(true);
				this.client.setReuseAddress(true);
				this.client.connect(isa, 5000);
				in = client.getInputStream();
				bis = new BufferedInputStream(in);
				out = client.getOutputStream();
				isRun = true;
				myapp.keepalive = 0;
				Log.i("链接","链接成功2");
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			// A failed connect leaves isRun false, so both loops skip their work until a send
			// request or another conn() sets it again.
			isRun = false;
		}
		
	}
	
	@Override
	public void run() {
		// The connect runs on this thread before either loop starts, so the first send waits for
		// it.
		conn(); // 与服务端建立连接
		 // 启动独立线程，用于发送信息
				new Thread(new Runnable(){
					// The sender sends at most one queued message per 500 ms tick, so a burst of
					// five messages takes about 2.5 s to drain.
					public void run() {
						try{
							while(isThreadrun)
							{
									try {
										sleep(500);
										if(isRun)
										{
											sendSocket();
										}
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
							}catch(Exception e)
							{
								 e.printStackTrace();
							}
						}
				}){}.start();
		 
		// 循环接收信息
		while (isThreadrun) {
			// While connected, receiveSocket blocks inside read until data arrives, which paces
			// this loop.
			if(isRun)
			{
				receiveSocket();
			}
		}
	}
	
	/**
	 * 开启心跳计时器
	 */
	public void startTimmer()
	{
		// Cancelling any previous timer first keeps a single heartbeat timer per instance; both
		// branches then schedule the same task.
		if(timer!=null)
		{
			timer.cancel();
			timer = null;
			timer = new Timer();
			// The task starts after 1000 ms and loops by itself, calling keepAlive after each 30
			// 000 ms sleep while isRun is set, until isThreadrun is cleared.
			timer.schedule(new TimerTask()
			{
				public void run() {
					try {
				while (isThreadrun) {
					if (isRun) {
						
							sleep(30000);
							keepAlive();// 发送心跳
					}
				}
					}catch(Exception e)
						 {
					e.printStackTrace();
						 }
				}
			}, 1000, 30000);
		}
		else
		{
			timer = new Timer();
			timer.schedule(new TimerTask()
			{
				public void run() {
					try {
				while (isThreadrun) {
					if (isRun) {
						
							sleep(30000);
							keepAlive();// 发送心跳
					}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				}
			}, 1000, 30000);
		}
				
	}

	/**
	 * 心跳检测：连续未收到回应时通知断开，否则发送心跳包
	 */
	protected void keepAlive() {
		int head = 0;
		byte[] head_bytes = null;
		int code = 0;
		byte[] code_bytes = null;
		short length = 0;
		byte[] length_bytes = null;
		String wgid = "";
		byte[] wgid_bytes = null;
		byte[] msg;
		Log.i("keepalive", "keepalive呗执行"+",是否远程="+myapp.isLong_range_control+"，myapp.keep="+myapp.keepalive);
			// myapp.keepalive is raised once per heartbeat sent, and within this class only conn()
			// resets it to 0. Trace: at 0 a heartbeat is sent and it becomes 1; a tick still at 1
			// raises it to 2, and in remote mode also notifies the receive handler; a tick at 2
			// stops both loops and marks the app disconnected.
			if(myapp.keepalive == 1 && !myapp.isLong_range_control)
			{
				myapp.keepalive++;
			}
			else if(myapp.keepalive == 1 && myapp.isLong_range_control)
			{
				// 远程连接无回应，发送信息给UI线程
				Message msg_disconnect = inHandler.obtainMessage();
				// The handler message carries no data; the receiver learns the reason from
				// myapp.msg_case, which is set just before sending.
				myapp.msg_case = myapp.LONG_RANGE_CONTROL_DISSCONNECT;
				msg_disconnect.sendToTarget();
				myapp.keepalive++;
			}
			else if(myapp.keepalive == 2)
			{
				isRun = false;
				myapp.isConnect = false;
				// 连接已断开，发送信息给UI线程
				Message msg_disconnect = inHandler.obtainMessage();
				myapp.msg_case = myapp.LONG_RANGE_CONTROL_DISSCONNECT;
				msg_disconnect.sendToTarget();
			}
			else if (!myapp.current_wgid.equals("defaultw")
					&& myapp.isLong_range_control == true && sendQueue.size() == 0 && myapp.isConnect) {
				Log.i("服务器返回", "keepalive呗执行=" + myapp.isLong_range_control);
				head = 10101010;
				head_bytes = Message2byteUtil.intToBytes2(head);
				code = 40000;
				code_bytes = Message2byteUtil.intToBytes2(code); // 40000
				length = 8;
				length_bytes = Message2byteUtil.shortTobyte2(length); // 0008
				wgid = myapp.current_wgid;
			    wgid_bytes = wgid.getBytes();
				// The remote heartbeat is 20 bytes: a 2-byte total length of 20, 4 bytes of head,
				// 4 bytes of code, a 2-byte body length of 8, then the first 8 bytes of
				// current_wgid.
				short all = 20;
				byte[] all_bytes = Message2byteUtil.shortTobyte2(all);
				msg = new byte[] { all_bytes[0], all_bytes[1],
						head_bytes[0], head_bytes[1], head_bytes[2],
						head_bytes[3], code_bytes[0], code_bytes[1],
						code_bytes[2], code_bytes[3], length_bytes[0],
						length_bytes[1], wgid_bytes[0], wgid_bytes[1],
						wgid_bytes[2], wgid_bytes[3], wgid_bytes[4],
						wgid_bytes[5], wgid_bytes[6], wgid_bytes[7], };
				myapp.keepalive++;
				// The heartbeat goes out through the application object rather than being added to
				// sendQueue directly.
				myapp.sendSocket(msg);// 发送远程心跳包
			}
			else if(!myapp.isLong_range_control && sendQueue.size() == 0 && myapp.isConnect)
			{
				// 发送本地心跳包
				msg = new byte[8];
				msg[0] = (byte) 0xaa;
				msg[1] = 0x55;
				msg[6] = 1;
				msg[7] = (byte) 0xa9;
				myapp.keepalive++;
				myapp.sendSocket(msg);
			}
	}

	public void receiveSocket()
	{
			try
			{
				if(client!=null)
				{
					// With nothing buffered, wait for the next byte; the end of the stream (the
					// server closed the connection) goes to the catch below as a disconnect.
					if (bis.available() == 0) {
						bis.mark(1);
						if (bis.read() < 0) {
							throw new EOFException();
						}
						// reset returns the byte just read to the buffer, so available() now
						// counts it; for example, a 5-byte reply yields a 5-byte array holding all
						// of it.
						bis.reset();
					}
					byte[] data = new byte[bis.available()]; // 按当前可读长度创建缓存区
					int len = bis.read(data);
					// 读取到数据则交给接收Handler
					if (len != 0  && inHandler!=null) {
							Message m = inHandler.obtainMessage();
							m.obj = data;
							inHandler.sendMessage(m);
					}
				}
				else if (isThreadrun)
				{
					// With no socket while still running, both loops are paused and a disconnect
					// is reported; in remote mode the report goes through outHandler.
					isRun = false;

					if(!myapp.isLong_range_control)
					{
						//发送本地交互
						Message msg_disconnect = inHandler.obtainMessage();
						myapp.msg_case = myapp.LONG_RANGE_CONTROL_DISSCONNECT;
						msg_disconnect.sendToTarget();
						Log.i("链接","本地异常呗发送");
					}
					else
					{
						//发送远程交互
						Message msg_disconnect = outHandler.obtainMessage();
						myapp.msg_case = myapp.LONG_RANGE_CONTROL_DISSCONNECT;
						msg_disconnect.sendToTarget();
					}
				}
			}
			catch (Exception e) {
				// Any read failure, including end of stream, pauses both loops before the
				// disconnect is reported.
				isRun = false;
				e.printStackTrace();
				
				if(!isThreadrun) return; // ended by close(): not a drop
				if(!myapp.isLong_range_control)
				{
					//发送本地交互
					Message msg_disconnect = inHandler.obtainMessage();
					myapp.msg_case = myapp.LONG_RANGE_CONTROL_DISSCONNECT;
					msg_disconnect.sendToTarget();
					Log.i("链接","本地异常呗发送");
				}
				else
				{
					//发送远程交互
					// the remote receive handler acts on the disconnect; the send handler only logs
					Message msg_disconnect = inHandler.obtainMessage();
					myapp.msg_case = myapp.LONG_RANGE_CONTROL_DISSCONNECT;
					msg_disconnect.sendToTarget();
				}
			}
		
	}

	/**
	 * socket关闭方法
	 */
	public void close() {
		try {
			// Cleared before the socket closes, so the loops' error paths see an ended thread.
			isThreadrun = false;
			if (client != null) {
				client.close();
			}
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if(timer!=null)
			{
				timer.cancel();
				timer = null;
			}
			// Clearing isConnect also stops keepAlive from sending any further heartbeats.
			isRun = false;
			myapp.isConnect = false;
			// Nulling client makes a later conn() take the fresh-socket branch without closing
			// this socket again.
			client = null;
			in = null;
			out = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向服务端发信息
	 */
	public void sendSocket() {
		try {// 如果缓存队列中有信息则发送
			if (sendQueue.size() > 0) {
				// The head is read under the lock but written outside it, so sendMsg callers do
				// not wait on socket I/O.
				if (client != null && outHandler !=null && client.isConnected()) {
					byte[] head;
					synchronized (this) {
						head = sendQueue.get(0);
					}
					this.out.write(head);
					this.out.flush();
					Log.i(TAG, "发送成功true");
					Message msg_local = outHandler.obtainMessage();
					// The send handler gets what = 1 after each write that completes.
					msg_local.what = 1;
					outHandler.sendMessage(msg_local);
					synchronized (this) {
						// Arrays compare by identity in ArrayList.remove(Object), so only this
						// exact array is removed, even if an equal-content copy is also queued.
						sendQueue.remove(head); // 队列在发送期间被清空时不误删新信息
					}
				} else if (isThreadrun) {
					// A missing or unconnected socket with messages waiting is reported as a
					// disconnect and pauses both loops; the message stays queued.
					isRun = false;
					if(!myapp.isLong_range_control)
					{
						//发送本地交互
						Message msg_disconnect = inHandler.obtainMessage();
						myapp.msg_case = myapp.LONG_RANGE_CONTROL_DISSCONNECT;
						msg_disconnect.sendToTarget();
						Log.i("链接","本地异常呗发送");
					}
					else
					{
						//发送远程交互
						Message msg_disconnect = inHandler.obtainMessage();
						myapp.msg_case = myapp.LONG_RANGE_CONTROL_DISSCONNECT;
						msg_disconnect.sendToTarget();
						Log.i("链接","远程异常呗发送");
					}
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "链接异常");
			// A failed write keeps the message at the head of the queue; it is tried again once a
			// send request sets isRun.
			isRun = false;
			if(!isThreadrun) return; // ended by close(): not a drop
			if(!myapp.isLong_range_control)
			{
				//发送本地交互
				Message msg_disconnect = inHandler.obtainMessage();
				myapp.msg_case = myapp.LONG_RANGE_CONTROL_DISSCONNECT;
				msg_disconnect.sendToTarget();
				Log.i("链接","本地异常呗发送");
			}
			else
			{
				Message msg_disconnect = inHandler.obtainMessage();
				myapp.msg_case = myapp.LONG_RANGE_CONTROL_DISSCONNECT;
				msg_disconnect.sendToTarget();
				Log.i("链接","远程异常呗发送");
			}
			e.printStackTrace();
		}
	}

}
