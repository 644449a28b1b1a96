/*
 * Receives each discovered server string, and null once a discovery round ends.
 */
package com.galsatix;

public interface DiscoverListener
{
	public void foundServer(String server);
}
