/*
 * Listens on a fixed TCP port and, for each accepted connection, reads whatever bytes are already
 * available into a buffer that is then discarded, and closes the socket. init must open the server
 * socket before run is started on a thread. setRun(false) ends the loop only after the next accept
 * returns.
 */
package com.dorredor.moa.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketProvider implements Runnable {

	private boolean isRun = false;
	private static final int CONNECT_PORT = 5566;
	ServerSocket servSocket;

	public void setRun(boolean bRun) {
		this.isRun = bRun;
	}

	public void init() {
		try {
			servSocket = new ServerSocket(CONNECT_PORT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		isRun = servSocket != null; // init 未能打开端口(如已被占用)时不监听
		while (isRun) {
			Socket socket;
			try {
				socket = servSocket.accept();
				InputStream is = socket.getInputStream();
				int len;
				len = is.available();
				byte[] buffer = new byte[len];
				is.read(buffer);
				socket.close(); // 同时关闭其输入流
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
