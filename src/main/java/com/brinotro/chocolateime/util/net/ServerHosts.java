/*
 * Returns the default server's base URL from a JVM system property, falling back to a loopback
 * address on port 8765.
 */
package com.brinotro.chocolateime.util.net;

/**
 * Addresses of the servers the input method talks to. The default one is a setting (system
 * property "chocolateime.lair.host"), so runs and tests point it at this machine.
 */
public class ServerHosts {

	public static String getDefaultLairHost() {
		return System.getProperty("chocolateime.lair.host", "http://127.0.0.1:8765/");
	}
}
