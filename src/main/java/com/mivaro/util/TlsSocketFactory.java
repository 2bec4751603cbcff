/*
 * Supplies TLS sockets to Apache HttpClient, either opened and connected here or layered over a
 * socket that is already connected. Both paths draw from one SSLContext, created on first use and
 * kept per instance. Both check the host name against the server certificate before handing the
 * socket back, so a mismatch ends in an exception instead of a socket.
 */
package com.mivaro.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache HttpClient socket factory whose TLS sockets check servers with CertChainTrustManager over
 * the default trust store, and whose certificate must name the host connected to.
 */
public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {

    /**
     * Null until the first socket is requested; later sockets reuse it.
     */
    private SSLContext mContext = null;

    private static final X509HostnameVerifier HOSTNAME_VERIFIER = new BrowserCompatHostnameVerifier();

    private static SSLContext createSslContext()
                                      throws IOException
    {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init (null,
                          new TrustManager[] { new CertChainTrustManager(null) },
                          null);
            return context;
        }
        catch (Exception e) {
            // Any setup failure, including one from the trust manager constructor, surfaces as an
            // IOException carrying only the original message.
            throw new IOException (e.getMessage());
        }
    }

    private SSLContext getSslContext()
                            throws IOException
    {
        if (mContext == null) {
            mContext = createSslContext();
        }
        return (mContext);
    }

    @Override
    public Socket connectSocket (Socket sock, String host, int port,
                                 InetAddress localAddress, int localPort,
                                 HttpParams params)
                    throws IOException
    {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in must already be an SSLSocket, otherwise this cast throws.
        SSLSocket sslsock = (SSLSocket)((sock != null) ? sock : createSocket());

        // Binding happens only when a local address or a positive port is given; a negative port
        // becomes 0, so the system picks one.
        if ((localAddress != null) || (localPort > 0)) {
            if (localPort < 0) {
                localPort = 0;
            }
            InetSocketAddress isa = new InetSocketAddress (localAddress, localPort);
            sslsock.bind(isa);
        }

        sslsock.connect(remoteAddress, connTimeout);
        // The connection timeout applies only to connect; the socket timeout then governs reads.
        sslsock.setSoTimeout(soTimeout);
        // Runs after connect, so a certificate that does not name the host throws instead of
        // returning a socket.
        HOSTNAME_VERIFIER.verify(host, sslsock);
        return sslsock;
    }

    @Override
    public Socket createSocket()
                    throws IOException
    {
        return (getSslContext().getSocketFactory().createSocket());
    }

    @Override
    public Socket createSocket (Socket sock, String host, int port, boolean autoClose)
                    throws IOException
    {
        // Layers TLS over an existing connected socket; autoClose decides whether closing this
        // socket also closes the underlying one.
        SSLSocket sslsock = (SSLSocket) getSslContext().getSocketFactory().createSocket(sock, host, port, autoClose);
        HOSTNAME_VERIFIER.verify(host, sslsock);
        return (sslsock);
    }

    @Override
    public boolean equals (Object obj)
    {
        // Any two instances compare equal, which matches the class-based hashCode below.
        return ((obj != null) && obj.getClass().equals(getClass()));
    }

    @Override
    public int hashCode()
    {
        return (TlsSocketFactory.class.hashCode());
    }

    @Override
    public boolean isSecure (Socket sock)
                    throws IllegalArgumentException
    {
        /*
         * Note: This is not making a security estimation on the socket.
         * It simply expresses that this SocketFactory creates SSL/TLS sockets
         * and would thus create an instance of the input socket as well.
         */
        return (true);
    }
}
