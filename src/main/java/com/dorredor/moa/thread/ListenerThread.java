package com.dorredor.moa.thread;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Reads the door lock's replies on a connected socket (ConnectThread starts it). Each piece of text
 * that arrives goes to the handler as MSG_RECEIVED, one message a line (a reply without a line end
 * comes as it is); MSG_DISCONNECTED follows when the lock closes the connection or it is closed.
 */
public class ListenerThread extends Thread {

	public static final int MSG_RECEIVED = 0x304;
	public static final int MSG_DISCONNECTED = 0x305;

	private final Socket socket;
	private final Handler handler;

	public ListenerThread(Socket socket, Handler handler) {
		this.socket = socket;
		this.handler = handler;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024];
		try {
			InputStream in = socket.getInputStream();
			int len;
			while ((len = in.read(buffer)) > 0) {
				for (String line : new String(buffer, 0, len, "UTF-8").split("\r?\n")) {
					if (line.length() > 0) {
						handler.obtainMessage(MSG_RECEIVED, line).sendToTarget();
					}
				}
			}
		} catch (IOException e) {
			// closed: reported below
		}
		handler.obtainMessage(MSG_DISCONNECTED).sendToTarget();
	}
}
