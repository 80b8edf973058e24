// Stand-in for the door lock device (the TCP server of its Wi-Fi module, which the app reaches at
// CommonData.LOCK_NETWORK_IP:LOCK_NETWORK_PORT after joining the lock's access point), for runs and tests.
// It listens on 127.0.0.1 only; the app's setting SAVE_LOCK_NETWORK_IP / SAVE_LOCK_NETWORK_PORT points at it.
// It reads one command a line (UTF-8), as LockNetWorkActivity sends them, and answers each with one line:
//   "#wifi#<router name>#<password>#<box name>"  keeps the names and answers "#wifi#ok#"
//   "#get#"                                      answers "#get#<router name>#<box name>#" (what it keeps)
//   "#dk#" (CommonData.SET_CARD)                 answers "#dk#ok#" (ready to set a door card)
//   anything else                                answers "#error#"
// Start: LockServer.start(0) (any free port), port(), stop().
package lock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LockServer {
	private final ServerSocket server;
	private String routerName = "";
	private String boxName = "";

	private LockServer(ServerSocket server) {
		this.server = server;
	}

	public static LockServer start(int port) throws IOException {
		final LockServer lock = new LockServer(new ServerSocket(port, 5, InetAddress.getLoopbackAddress()));
		Thread accept = new Thread("LockServer") {
			@Override
			public void run() {
				while (!lock.server.isClosed()) {
					try {
						final Socket client = lock.server.accept();
						Thread t = new Thread("LockServer-client") {
							@Override
							public void run() {
								lock.serve(client);
							}
						};
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return lock;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			OutputStream out = client.getOutputStream();
			String line;
			while ((line = in.readLine()) != null) {
				out.write((answer(line.trim()) + "\n").getBytes("UTF-8"));
				out.flush();
			}
		} catch (IOException e) {
			// the app closed the connection
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized String answer(String command) {
		if (command.startsWith("#wifi#")) {
			String[] parts = command.substring("#wifi#".length()).split("#", -1);
			if (parts.length != 3 || parts[0].isEmpty()) {
				return "#error#";
			}
			routerName = parts[0];
			boxName = parts[2];
			return "#wifi#ok#";
		} else if (command.equals("#get#")) {
			return "#get#" + routerName + "#" + boxName + "#";
		} else if (command.equals("#dk#")) {
			return "#dk#ok#";
		}
		return "#error#";
	}
}
