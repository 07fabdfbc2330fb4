/*
 * Runs a simpler socket worker in which run() connects once, then a sender thread and the receive
 * loop each wake every 1000 ms, one writing the head of the send queue and the other forwarding
 * any buffered bytes to the receive handler. A single volatile flag, isRun, keeps both loops
 * going, and close() ends them. A failed write makes the sender thread call conn() again, and the
 * message stays queued for the next tick.
 */
package com.ixvemex.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvemex.MyApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;

public class SocThread_forRestpassword extends Thread {
	private String TAG = "socket";
	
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
	public volatile boolean isRun = true; //控制发送和接收循环
	public ArrayList<byte[]> sendQueue;
	/**
	 * Copied from the application at construction, so later changes to the app's mode are not seen
	 * here.
	 */
	private boolean isLong_range_control;

	public SocThread_forRestpassword(Handler handlerin, Handler handlerout,
			MyApplication myapp, String host, int port) {
		this.inHandler = handlerin;
		this.outHandler = handlerout;
		this.myapp = myapp;
		this.mhost = host;
		this.port = port;
		sendQueue = new ArrayList<byte[]>();
		isLong_range_control = myapp.isLong_range_control;
	}

	/**
	 * Unlike SocThread, this does not touch isRun. The queue is shared with the sender thread
	 * under this object's lock.
	 */
	public synchronized void sendMsg(byte[] msg) {
		sendQueue.add(msg);
	}
	
	public synchronized void sendMsgForLightOrDelay(byte[] msg)
	{
		// Clearing first leaves this message as the only one pending, so it is sent on the next
		// one-second tick.
		this.sendQueue.clear();
		this.sendQueue.add(msg);
	}


	/**
	 * 建立socket连接
	 */
	public void conn() {
		Log.i("链接","链接方法呗调用");
		try {
			if (client != null) {
				// Closing the old socket also closes its streams; the stream fields are replaced
				// only if the new connect succeeds.
				client.close(); // 重连前关闭上一次的连接
			}
			client = new Socket();
			isa = new InetSocketAddress(mhost, port);
			client.connect(isa, 5000);
			client.setKeepAlive(true);
			// The 10 000 ms read timeout is set after connecting, so it applies to later reads,
			// not to the 5000 ms connect wait.
			client.setSoTimeout(timeout);
			in = client.getInputStream();
			bis = new BufferedInputStream(in);
			out = client.getOutputStream();
			Log.i("链接","链接成功");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.i("链接","链接失败1");
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("链接","链接失败2");
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.i("链接","链接失败3");
		}
	}
	// socket线程运行方法
	@Override
	public void run() {
		conn(); // 与服务端建立连接
		
		 // 启动独立线程，用于发送信息
				new Thread(new Runnable(){
					public void run() {
						try{
							while(isRun)
							{
								try{
								// At most one message goes out per second, so five queued messages
								// take about five seconds.
								sleep(1000);
								sendSocket();
								} catch (Exception e) {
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
		while (isRun) {
			try{
				sleep(1000);
				// Read errors thrown by receiveSocket are printed here, and the loop keeps
				// polling.
				receiveSocket();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 接收服务端数据并交给接收Handler
	 */
	public void receiveSocket()  throws Exception{
				if(client!=null)
				{
						// When nothing is buffered, available() is 0 and reading into an empty
						// array returns 0 at once, so an idle poll neither blocks nor posts a
						// message.
						byte[] data = new byte[bis.available()]; // 按当前可读长度创建缓存区
						// 读取数据
						int len = bis.read(data);
						if (len != 0 && inHandler != null) {// 如果信息不为空
							Message msg_local = inHandler.obtainMessage();
							msg_local.obj = data;
							inHandler.sendMessage(msg_local);
						}
				}
				else
				{
					Log.i(TAG, "没有可用连接");
				}
	}

	/**
	 * 关闭socket连接
	 */
	public void close() {
		try {
			if (client != null) {
				// Clearing isRun ends both loops after their current one-second sleep.
				isRun = false;
				// The streams are null when the connection attempt failed.
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				client.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送缓存队列中的第一条信息
	 */
	public void sendSocket() {
		try {
			if (sendQueue.size() > 0) {
				if (client != null && outHandler !=null) {
					byte[] head;
					synchronized (this) {
						head = sendQueue.get(0);
					}
					this.out.write(head);
					this.out.flush();
					Log.i(TAG, "发送成功true");
					Message msg_local = outHandler.obtainMessage();
					msg_local.what = 1;
					outHandler.sendMessage(msg_local);
					// Removed only after a successful write, and only if still queued.
					synchronized (this) {
						sendQueue.remove(head);
					}
				} else {
					// With no socket the message stays queued and is retried every second; this
					// path does not reconnect.
					Log.i(TAG, "连接不存在重新连接");
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "连接不存在重新连接");
			// The failed message stays queued and is written again on the next tick over the new
			// connection; if the first connect failed, out is null and the write ends up here too.
			conn();//发送失败则重新连接
		}
	}

}
