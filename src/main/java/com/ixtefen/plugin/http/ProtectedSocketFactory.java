/*
 * Builds an Apache SSLSocketFactory whose overridden socket methods take sockets from its own TLS
 * context rather than from the truststore given to the superclass. Sockets layered over an
 * existing connection get a host name check. If construction fails, the library's default factory
 * is used instead.
 */
package com.ixtefen.plugin.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ProtectedSocketFactory extends SSLSocketFactory {

	/**
	 * Source of the sockets returned by both createSocket overrides; the truststore passed to
	 * super does not feed this context.
	 */
	SSLContext sslContext;

	public ProtectedSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
	{
		super(truststore);

		sslContext = SSLContext.getInstance("TLS");

		// Null key managers, trust managers and random source make the context use the platform
		// defaults for each.
		sslContext.init(null, null, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// The verifier throws when the host does not match the peer, so a socket that fails the
		// check is never returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * 创建空的密钥库
	 */
	public static KeyStore createEmptyKeyStore()
	{
		KeyStore truststore = null;

		try
		{
			truststore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading from a null stream creates an empty keystore. If this load throws, the
			// created but unloaded instance is still returned; if getInstance throws, null is
			// returned.
			truststore.load(null, null);

			return truststore;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		return truststore;
	}

	public static SSLSocketFactory createSocketFactory()
	{
		SSLSocketFactory sf = null;

			try
			{
				sf = new ProtectedSocketFactory(createEmptyKeyStore());
				// This verifier is the one createSocket(Socket, String, int, boolean) calls after
				// layering TLS.
				sf.setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				// Any throwable during construction or setup falls back to the library's default
				// factory, so callers always get a factory.
				sf = SSLSocketFactory.getSocketFactory();
			}
		return sf;
	}
}
