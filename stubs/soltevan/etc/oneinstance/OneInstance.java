/*
 * Stand-in for the third-party single-instance library the program was built with, which no
 * registry here serves. The first start of a program listens on a loopback port of its own;
 * a later start finds the port taken, hands its arguments to the first over it and is told
 * to exit. The port comes from the program's class name, or from -Doneinstance.port.
 */
package soltevan.etc.oneinstance;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OneInstance {

	private static final OneInstance instance = new OneInstance();

	private final List<OneInstanceListener> listeners = new CopyOnWriteArrayList<>();
	private ServerSocket server;

	public static OneInstance getInstance() {
		return instance;
	}

	public void addListener(OneInstanceListener listener) {
		listeners.add(listener);
	}

	/**
	 * @return true if this is the first instance, false if the arguments were handed to a
	 *         running one
	 */
	public boolean register(Class<?> mainClass, String[] args) {
		int port = Integer.getInteger("oneinstance.port", 20000 + (mainClass.getName().hashCode() & 0x7fff));
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try {
			server = new ServerSocket(port, 10, loopback);
		} catch (IOException taken) {
			try (Socket socket = new Socket(loopback, port)) {
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeInt(args.length);
				for (String arg : args) {
					out.writeUTF(arg);
				}
				out.flush();
				return new DataInputStream(socket.getInputStream()).readBoolean();
			} catch (IOException e) {
				return true; // nobody answers: start anyway
			}
		}
		Thread t = new Thread(this::serve, "OneInstance");
		t.setDaemon(true);
		t.start();
		return true;
	}

	private void serve() {
		while (true) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				String[] args = new String[in.readInt()];
				for (int i = 0; i < args.length; i++) {
					args[i] = in.readUTF();
				}
				boolean goOn = false;
				for (OneInstanceListener l : listeners) {
					goOn |= l.newInstanceCreated(new File("."), args);
				}
				new DataOutputStream(socket.getOutputStream()).writeBoolean(goOn);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
