package com.dorredor.moa.thread;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * TCP client to the door lock (CommonData.LOCK_NETWORK_IP / LOCK_NETWORK_PORT), one connection an
 * object. connect(ip, port) starts the thread: it connects, starts a ListenerThread that hands the
 * lock's replies to the handler, and then writes what send() queues, so no network call runs on
 * the caller's thread.
 * The handler gets MSG_CONNECTED, MSG_CONNECT_FAILED (obj: the error text) or MSG_SEND_FAILED, and
 * from the ListenerThread ListenerThread.MSG_RECEIVED (obj: a reply line) and MSG_DISCONNECTED.
 */
public class ConnectThread extends Thread {

	public static final int MSG_CONNECTED = 0x301;
	public static final int MSG_CONNECT_FAILED = 0x302;
	public static final int MSG_SEND_FAILED = 0x303;

	private static final int CONNECT_TIMEOUT = 5000;
	/** Queued by close() to end the writing loop. */
	private static final String END = new String("");

	private final Handler handler;
	private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	private String ip;
	private int port;
	private volatile Socket socket;
	private ListenerThread listenerThread;

	public ConnectThread(Handler handler) {
		this.handler = handler;
	}

	/** Connects to ip:port in the background; the result comes to the handler. */
	public void connect(String ip, int port) {
		this.ip = ip;
		this.port = port;
		start();
	}

	/** Queues text to be written to the lock as it is (UTF-8). */
	public void send(String text) {
		queue.offer(text);
	}

	/** The thread reading the lock's replies, once connected. */
	public ListenerThread getListenerThread() {
		return listenerThread;
	}

	/** Closes the connection; both threads end. */
	public void close() {
		queue.offer(END);
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
		} catch (IOException e) {
			handler.obtainMessage(MSG_CONNECT_FAILED, String.valueOf(e.getMessage())).sendToTarget();
			return;
		}
		socket = s;
		try {
			listenerThread = new ListenerThread(s, handler);
			listenerThread.start();
			handler.obtainMessage(MSG_CONNECTED).sendToTarget();
			OutputStream out = s.getOutputStream();
			while (true) {
				String text = queue.take();
				if (text == END) {
					break;
				}
				out.write(text.getBytes("UTF-8"));
				out.flush();
			}
		} catch (IOException e) {
			if (!s.isClosed()) {
				handler.obtainMessage(MSG_SEND_FAILED, String.valueOf(e.getMessage())).sendToTarget();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
