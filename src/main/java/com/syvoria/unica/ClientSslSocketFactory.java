/*
 * Builds one TLS socket factory from a CA certificate stream and a PKCS12 client key store, then
 * passes every socket request and cipher-suite query on to it. The constructor reads and closes
 * both builder streams, so a Builder's streams can serve only one factory. The password starts as
 * an empty string and unlocks both the store and its private keys. Sockets made here trust only
 * the single CA entry and present keys from the PKCS12 store.
 */
package com.syvoria.unica;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS socket factory for the cloud tunnel and MQTT: trusts only the given X.509 CA certificate and
 * presents the client certificate of the given PKCS12 key store.
 */
public class ClientSslSocketFactory extends SSLSocketFactory {

    /** The key material, read when the factory is made. */
    public static class Builder {
        /**
         * The constructor reads each stream once and closes it in a try-with-resources block.
         */
        InputStream caCertificate;
        InputStream clientCertificate;
        /**
         * Checks the store's integrity and also recovers its private keys; it stays empty unless
         * setPassword is called.
         */
        String password = "";

        public Builder setCaCertificate(InputStream in) {
            caCertificate = in;
            return this;
        }

        public Builder setClientCertificate(InputStream in) {
            clientCertificate = in;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }
    }

    /**
     * The JSSE factory built once in the constructor; every override below hands its work to it.
     */
    private final SSLSocketFactory factory;

    public ClientSslSocketFactory(Builder builder) throws IOException, KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null input creates an empty store; an unloaded store would make
        // setCertificateEntry throw KeyStoreException.
        trusted.load(null, null);
        try (InputStream in = builder.caCertificate) {
            // Parses one X.509 certificate from the stream and makes it the store's only trusted
            // entry, under the alias "ca".
            trusted.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);

        KeyStore client = KeyStore.getInstance("PKCS12");
        try (InputStream in = builder.clientCertificate) {
            client.load(in, builder.password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password recovers the private key, so a key protected by a different password
        // makes init throw UnrecoverableKeyException.
        kmf.init(client, builder.password.toCharArray());

        SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the context use its default source of randomness.
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        factory = context.getSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return factory.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return factory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return factory.createSocket(address, port, localAddress, localPort);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }
}
