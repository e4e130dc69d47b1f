/*
 * Wraps another SSLSocketFactory. Cipher-suite queries pass straight through. Every createSocket
 * variant has the wrapped factory create the socket and then passes it through noSSLv3, which
 * strips SSLv3 from the socket's enabled protocols before the caller gets it.
 */
package pl.renmenia.rmgastromobile;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Hands every call on to the wrapped factory and removes SSLv3 from the enabled protocols of each
 * socket it makes.
 */
public class NoSSLv3SocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public NoSSLv3SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The unconnected variant is filtered too, so a socket the caller connects later still
        // lacks SSLv3.
        return noSSLv3(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return noSSLv3(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return noSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return noSSLv3(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return noSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return noSSLv3(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Copies the enabled protocols into an ArrayList, because the fixed-size list from
     * Arrays.asList cannot shrink. It then removes the SSLv3 entry and sets the rest back.
     * Example: TLSv1, TLSv1.2, SSLv3 becomes TLSv1, TLSv1.2, and a list without SSLv3 is set back
     * as it was. Sockets that are not SSLSockets are returned untouched.
     */
    private Socket noSSLv3(Socket socket) {
        if (socket instanceof SSLSocket) {
            List<String> protocols = new ArrayList<>(Arrays.asList(((SSLSocket) socket).getEnabledProtocols()));
            protocols.remove("SSLv3");
            ((SSLSocket) socket).setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
