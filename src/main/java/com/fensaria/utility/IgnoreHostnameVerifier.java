package com.fensaria.utility;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.SSLSocketFactory;

// Accepts a host name only when the server's certificate is for it.
public class IgnoreHostnameVerifier implements HostnameVerifier{
	@Override
	public boolean verify(String hostname, SSLSession session) {
		// Strict matching: a wildcard name covers one label only, never deeper subdomains.
		return SSLSocketFactory.STRICT_HOSTNAME_VERIFIER.verify(hostname, session);
	}
}
