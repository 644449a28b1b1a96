/*
 * Runs UDP discovery on port 30303 through one shared discoverer. A send thread broadcasts queued
 * text messages, and a receive thread reports replies to the current DiscoverListener. Discover
 * sets the listener, restarts reception if needed and queues the discovery message; a reply
 * starting with Resp: passes the rest of its text to the listener. A round ends after 4 seconds
 * without a packet: the listener gets null, and both it and recvThread are cleared. close shuts
 * the sockets and drops the instance, so the next GetDiscoverer builds a new one.
 */
package com.galsatix;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;

public class DiscoverThub 
{
	public static String mchipUrl;
	public static DatagramPacket packet;
	public static DatagramPacket rPacket;
	public static Socket serverSocket = null;
	static OutputStream out = null;
	public static DatagramSocket socket = null;
	public static Thread recvThread = null;
	public static Thread sendThread = null;
	static DiscoverThub instance = null;
	DiscoverListener m_listener;
	public ArrayList<String> foundServers = new ArrayList<String>();
	private LinkedList<String> toSend = new LinkedList<String>();
	String discoveryMessage = "Discovery: ";
	InetAddress address;
	long threadSleep = 500;

	protected DiscoverThub()
	{
		// broadcast address, which the system property discovery.address can point elsewhere
		try {
			address = InetAddress.getByName(System.getProperty("discovery.address", "255.255.255.255"));
			if (socket == null) {
				// The socket is static, so a later instance reuses it while it is open.
				socket = new DatagramSocket(30303);
				socket.setReuseAddress(true);
				socket.setBroadcast(true);
			}
		}
		catch (Exception e) {

		}
		StartRecvThread();

		sendThread = new Thread()
		{
			@Override
			public void run()
			{
				while ( true ) {
					String message;
					synchronized ( toSend ) {
						// Loops because wait can return without a notify; the lock guards the
						// queue shared with Discover and SendMessage.
						while ( toSend.isEmpty() ) {
							try {
								toSend.wait();
							}
							catch (InterruptedException e) { }
						}
						message = toSend.remove();
						byte[] bytes = message.getBytes();
						packet = new DatagramPacket(bytes, bytes.length, address, 30303);
					}
					try {
						// Sent outside the lock, so callers adding messages don't wait on the
						// network.
						socket.send(packet);
					}
					catch ( Exception ex ) {
						ex.printStackTrace();
					}
				}
			}
		};
		sendThread.start();

	}


	private void StartRecvThread()
	{
		// A Thread can start only once. The end of a round sets recvThread to null, so the next
		// call builds a fresh thread, while a live one is left running.
		if (recvThread == null) {
			recvThread = new Thread() {
				@Override
				public void run() { receiveUDPPacket(); };
			};
		}
		if ( ! recvThread.isAlive() ) {
			recvThread.start();
		}
	}

	static DiscoverThub GetDiscoverer()
	{
		if ( instance == null ) {
			instance = new DiscoverThub();
		}
		return instance;
	}

	public void receiveUDPPacket() 
	{
		try {
			byte[] buf = new byte[100];
			// Spaces let trim strip the unused tail, because new String reads the whole 100-byte
			// buffer, not just the received length.
			for (int i = 0; i < buf.length; i++)
				buf[i] = ' ';
			rPacket = new DatagramPacket(buf, buf.length); 
			// Clears the timeout that an earlier round left, so that this round's first receive waits too.
			socket.setSoTimeout(0);
			socket.receive(rPacket);
			// The 4-second limit applies only after the first packet, so a round lasts until 4
			// seconds pass with no packet.
			socket.setSoTimeout(4000);
			while (true) {
				for (int i = 0; i < buf.length; i++)
					buf[i] = ' ';
				rPacket = new DatagramPacket(buf, buf.length); 
				try {
					socket.receive(rPacket);
				}
				catch (SocketTimeoutException e) {
					if (m_listener != null) {
						m_listener.foundServer(null);
						m_listener = null;
					}
					recvThread = null;
					return;
				}

				String data = new String(rPacket.getData()).trim();    
				if ((data.length() != 0) && 
						(rPacket.getLength() >= 1)) {
					if (data.startsWith("Resp:")) {
						// For example, Resp:PC1 gives PC1. A datagram longer than 100 bytes is cut
						// to the buffer.
						String respServer = data.substring(5);
						if (m_listener != null) {
							m_listener.foundServer(respServer);
						}
					}
				}
			}
		}
		catch(IOException e) {
			close();
		}
	}

	public void Discover(DiscoverListener listener)
	{
		// Replaces any earlier listener, so a round already running reports to the new one.
		m_listener = listener;
		StartRecvThread();
		synchronized ( toSend ) {
			toSend.add(discoveryMessage);
			toSend.notify();
		}

	}

	public void SendMessage(String server, String str) throws IOException 
	{
		synchronized ( toSend ) {
			toSend.add(server + ":" + str);
			toSend.notify();
		}
	}

	public void SendMessage_x(String server, String str) throws IOException 
	{
		if ( serverSocket != null ) {
			byte[] byteBuffer = server.getBytes();
			out.write(byteBuffer);
			byteBuffer = ":".getBytes();
			out.write(byteBuffer);
			byteBuffer = str.getBytes();
			out.write(byteBuffer);
			out.flush();
		}
	}


	public boolean SetupListener(String server, int servPort)
	{
		return true;
	}

	public void close()
	{
		if (serverSocket != null) {
			try {
				out.close();
				serverSocket.close();
				serverSocket = null;
			}
			catch (Exception e) {
			}
		}
		if (socket != null) {
			socket.close();
			socket = null;
		}
		if ((recvThread != null) && (recvThread.isAlive())) {
			recvThread = null;
		}
		if ((sendThread != null) && (sendThread.isAlive())) {
			sendThread = null;
		}
		// The next GetDiscoverer makes a new discoverer, which opens the socket again.
		instance = null;
	}
}
