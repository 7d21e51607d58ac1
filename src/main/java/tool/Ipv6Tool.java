package tool;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * This tool is used to help to connect Ipv6 link local address.
 */
public class Ipv6Tool 
{
	/**
	 * Outer instance needed to create the inner chkConnectThrd threads. Each chkInterface call
	 * makes its own, so its probes report to that call only.
	 */
	static Ipv6Tool currentCall	= new Ipv6Tool();

	/** The scop id of network that success to connect device, if scop id < 0 means no success */
	public static int NET_INT_SCOPE = -1; 
    Inet6Address address	= null;
    /** Probes of this call that have ended. */
    int ended	= 0;
    /**
     * Interfaces with these display names are never probed or sent through. The match is exact and
     * case-sensitive.
     */
    static String[] skipInterface = {"MS TCP Loopback interface",
									 "Teredo Tunneling Pseudo-Interface",
									 "Automatic Tunneling Pseudo-Interface"};
		
	/**
	 * Check address is a link local address or not
	 * @param ip input ip address
	 * @return return true if input ip address is a link local address
	 */
	public static boolean isLinkLocalIp(String ip)
	{
		try{
			InetAddress net = InetAddress.getByName(ip);
			return net.isLinkLocalAddress();
		}catch(UnknownHostException e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Get available IP for trying to connect from a desired IP. A link local
	 * IPv6 address gets the scope id of an interface that reaches the device
	 * appended, or {@link #NET_INT_SCOPE} if no interface reaches it.
	 * @param 	IP		The address you want to connect to
	 * @param 	port	The port is for connecting 
	 * @param	timeout	The max time wait for the connection
	 * @return 	The available address
	 * @see 	Ipv6Tool#NET_INT_SCOPE
	 */
	public static String getConnectIp(String IP, int port, int timeout)
	{
		// Returns the input unchanged when it cannot be resolved or is not a link-local IPv6
		// address.
		String		connectUsedIp	=	IP;
		InetAddress test;
		
		try
		{
			test = InetAddress.getByName(connectUsedIp);
		}
		catch (UnknownHostException e)
		{
			return connectUsedIp;
		}
		if (test instanceof Inet6Address && isLinkLocalIp(IP))
		{
			Inet6Address	addr;
			if ((addr = chkInterface(IP, port, timeout)) != null)
			{
				// Example: "fe80::1" reached through scope 4 becomes "FE80::1%4". The upper-casing
				// affects only the hex letters.
				if (addr.isLinkLocalAddress())					
					connectUsedIp = (new StringBuilder(IP).append("%").append(addr.getScopeId()).toString()).toUpperCase();	
			}
			else
				if (NET_INT_SCOPE != 0 && NET_INT_SCOPE != -1)
					connectUsedIp = (new StringBuilder(IP).append("%").append(NET_INT_SCOPE).toString()).toUpperCase();	
		}
		return connectUsedIp;
	}

	/**
	 * Get available IP for trying to connect from a desired IP given as raw bytes.
	 * @param 	IP		The address you want to connect to
	 * @param 	port	The port is for connecting 
	 * @param	timeout	The max time wait for the connection
	 * @return 	The available ip address or null if no
	 * @see 	Ipv6Tool#NET_INT_SCOPE
	 */	
	public static String getConnectIp(byte[] IP, int port, int timeout)
	{
		try {
			return getConnectIp(InetAddress.getByAddress(IP).getHostAddress(), port, timeout);
		}
		catch (UnknownHostException e)
		{
			return null;
		}
	}
	
	/**
	 * try to send packet by given socket to an IP.
	 * @param 	sock	The socket to send packet
	 * @param	buf		Buffer array of data 
	 * @param	toIp	Target IP address
	 * @param	port	Target Port
	 */
	public static void sendDatagramPacket(DatagramSocket sock, byte buf[], String toIp, int port)
	{
		try {
			sendDatagramPacket(sock, buf, InetAddress.getByName(toIp), port);
		}
		catch (UnknownHostException e) {
		}
	}
	
	/**
	 * try to send packet by given socket to an IP. A link local IPv6 target
	 * gets the packet once per link local interface.
	 * @param 	sock	The socket to send packet
	 * @param	buf		Buffer array of data 
	 * @param	to		Target InetAddress address
	 * @param	port	Target Port
	 */	
	public static void sendDatagramPacket(DatagramSocket sock, byte buf[], InetAddress to, int port) 
	{
		// A link-local IPv6 target has no route without a zone, so the packet is sent once per
		// link-local address on every interface that is not skipped.
		if (to instanceof Inet6Address)
		{
			if (!to.isLinkLocalAddress())
		    {
				try 
				{
		    		DatagramPacket  p = new DatagramPacket(buf, buf.length, to, port);
		    		sock.send(p);
				}
				catch (Exception ex) 
				{
		    		ex.printStackTrace();	        	    	
				}	
		    }
		    else
			{
				try
				{
					NetworkInterface	net;
					Enumeration 		e = NetworkInterface.getNetworkInterfaces();
					Enumeration			inf;
					InetAddress 		addr;
					boolean				skip	=	false;
					
					// step through network interfaces
					while (e.hasMoreElements())
					{
						net = (NetworkInterface) e.nextElement();
						inf = net.getInetAddresses();
						while (inf.hasMoreElements())
						{
							addr = (InetAddress) inf.nextElement();
							if (!addr.isLoopbackAddress() && !addr.isMulticastAddress())
							{
								for (int j = 0; j < skipInterface.length; j++)
								{
									if (net.getDisplayName().compareTo(skipInterface[j]) == 0)
									{
										skip = true;
										break;
									}
								}
								if (!skip)
								{
									if (addr instanceof Inet6Address)
									{
										if (addr.isLinkLocalAddress())
										{
											try 
											{
									    		InetAddress   newAddr = InetAddress.getByName(to.getHostAddress() + "%" + ((Inet6Address) addr).getScopeId());
									    	    DatagramPacket  p = new DatagramPacket(buf, buf.length, newAddr, port);
									    	    sock.send(p);
											}
											catch (Exception ex) 
											{
									    	   ex.printStackTrace();	        	    	
											}
										}	
									}
								}
							}
							// skip is reset after each address, so a skipped interface is
							// re-checked against the list for every address it has.
							skip = false;
						}
					}
				}
				catch (Exception e)
				{					
					e.printStackTrace();
				}
			}	
		}
		else
		{
			try 
			{
	    		DatagramPacket  p = new DatagramPacket(buf, buf.length, to, port);
	    		sock.send(p);
			}
			catch (Exception ex) 
			{
	    		ex.printStackTrace();	        	    	
			}	
		}
	}
	
	/**
	 * Get a available address to connect to the given address 
	 * @param 	addr	The address you want to connect to 
	 * @param 	port	The port is for connecting 
	 * @param	timeout	The max time wait for the connection 
	 * @return 	The available address or null if no
	 */
	public static Inet6Address chkInterface(byte[] addr, int port, int timeout)
	{
		try 
		{
			return chkInterface(InetAddress.getByAddress(addr).getHostAddress(), port, timeout);
		}
		catch (UnknownHostException e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Get a available address to connect to the given address 
	 * @param 	addr	The address you want to connect to 
	 * @param 	port	The port is for connecting 
	 * @param	timeout	The max time wait for the connection 
	 * @return 	The available address or null if no
	 */		
	public static Inet6Address chkInterface(Inet6Address addr, int port, int timeout)
	{
		return chkInterface(addr.getHostAddress(), port, timeout);
	}
	
	/**
	 * Get a available address to connect to the given address 
	 * @param 	IPv6ip	The IP address you want to connect to 
	 * @param 	port	The port is for connecting 
	 * @param	timeout	The max time wait for the connection 
	 * @return 	The available address or null if no
	 */
	public static synchronized Inet6Address chkInterface(String IPv6ip, int port, int timeout)
	{		
		NetworkInterface	netInt;
		Enumeration 		e, inf;
		InetAddress 		addr;
		boolean				skip;
		int					probes = 0;
		
		// A new outer instance, so a result from an earlier call cannot be returned.
		currentCall = new Ipv6Tool();
		try
		{	
			ThreadGroup		group	= new ThreadGroup("chkInterface");
			// step through network interfaces
			e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements())
			{
				netInt = (NetworkInterface) e.nextElement();
				skip = false;
				inf = netInt.getInetAddresses();
				// check network interface's addresses
				while (inf.hasMoreElements())
				{
					addr = (InetAddress) inf.nextElement();
					if (!addr.isLoopbackAddress() && !addr.isMulticastAddress())
					{
						for (int j = 0; j < skipInterface.length; j++)
						{
							if (netInt.getDisplayName().compareTo(skipInterface[j]) == 0)
							{
								skip = true;
								break;
							}
						}
						if (!skip)
							if (addr instanceof Inet6Address)
								if (addr.isLinkLocalAddress())
								{
									// One thread is started per link-local interface address. They
									// all race to connect, and any success sets address and wakes
									// the waiting caller.
									currentCall.new chkConnectThrd(netInt, group, (Inet6Address) addr, IPv6ip, port, timeout);
									probes++;
								}
					}
					skip = false;
				}
			}
			synchronized (group)
			{
				try
				{
					// every probe notifies when it ends, so this waits only while one still runs
					while (currentCall.address == null && currentCall.ended < probes)
						group.wait(timeout > 0 ? timeout : 0);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		// null when no probe connected before the wait ended. A probe that finishes later sets
		// only its own call's address.
		return currentCall.address; 
	}
 
	/**
	 * Tries one TCP connect to the target through a single interface's zone. It starts itself in
	 * the constructor.
	 */
	class chkConnectThrd extends Thread {
		   
		NetworkInterface	net;
		ThreadGroup			group;
		Inet6Address		addr; 
		String				IP;
		int					port;
		int					timeout;
		
		chkConnectThrd(NetworkInterface net, ThreadGroup group, Inet6Address addr, String IP, int port, int timeout)
		{
			super (group, "chkConnectThrd " + IP);
			this.net		= net;
			this.group		= group;
			this.addr		= addr; 
			this.IP			= IP;
			this.port		= port;
			this.timeout	= timeout;
			this.start();
		}

		public void run()
		{
			Inet6Address	netV6 = addr;

			try
			{
				Socket sock	= new Socket();
				InetSocketAddress sockAddr;
				
				// A scope id of 0 means the local address has no zone, so the target is used
				// without a % suffix.
				if (netV6.getScopeId() != 0)
					sockAddr = new InetSocketAddress(IP + "%" + netV6.getScopeId(), port);
				else
					sockAddr = new InetSocketAddress(IP, port);
				sock.connect(sockAddr, timeout);					
				sock.close();
				// The interface address is stored, not the target, so the caller can read its
				// scope id.
				address = addr;
			}
			catch (IOException e1)
			{
			} 			
			finally
			{
				synchronized (group)
				{
					ended++;
					group.notify();
				}
			}
		}
	}
}
