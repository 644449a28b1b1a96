/*
 * Stand-in for the program that the app asks the user to install on a computer: it is not
 * rebuilt here. It answers the app's discovery and applies what the app types to a text that it
 * holds and prints, as the computer's driver would type it.
 *
 * Run: java stubs/driver/StandInComputer.java NAME   (stubs/computers.sh runs several)
 */
package driver;

import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

public class StandInComputer {
	public static void main(String[] args) throws Exception {
		String name = args[0];
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		StringBuilder text = new StringBuilder();
		DatagramSocket socket = new DatagramSocket(30303);
		socket.setBroadcast(true);
		byte[] buf = new byte[1024];
		out.println(name + ": " + text);
		while (true) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			String data = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
			if (data.startsWith("Discovery: ")) {
				byte[] resp = ("Resp:" + name).getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(resp, resp.length, packet.getSocketAddress()));
			}
			else if (data.startsWith(name + ":")) {
				// "\b" deletes the last character; everything else is typed as it comes.
				for (char ch : data.substring(name.length() + 1).toCharArray()) {
					if (ch != '\b')
						text.append(ch);
					else if (text.length() > 0)
						text.setLength(text.length() - 1);
				}
				out.println(name + ": " + text);
			}
		}
	}
}
