package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS for the stand-in servers on loopback: a key pair and self-signed certificate for 127.0.0.1, made at run time
 * with the JDK's keytool (no key is committed), and a way for this process, the app's host, to trust it; and for the
 * alarm cloud's services and tunnel a certificate for 127.0.0.1 from the build's CA, which the app trusts there.
 */
public final class LoopbackTls {

    private static final char[] PASSWORD = "loopback".toCharArray();
    private static KeyStore keyStore;
    private static SSLContext cloudContext;

    private LoopbackTls() {
    }

    /** The server side's context. */
    public static synchronized SSLContext serverContext() throws IOException, GeneralSecurityException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        // trust given, not null: a null would fix this process's default trust (Conscrypt keeps it) before
        // trustInThisProcess
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /** The context of a client that trusts the stand-ins' certificate. */
    public static synchronized SSLContext clientContext() throws IOException, GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    /**
     * Makes this process, the app's host, trust the stand-ins: its default trust store (what SSLContext.init(null,
     * null, null) uses; set before any TLS context caches it) and its HTTPS connections.
     */
    public static synchronized void trustInThisProcess() throws IOException, GeneralSecurityException {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("server", keyStore().getCertificate("server"));
        File trusted = File.createTempFile("loopback-trust", ".p12");
        try (OutputStream out = new FileOutputStream(trusted)) {
            trust.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trusted.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext().getSocketFactory());
    }

    /**
     * The server side's context of the alarm cloud's services and tunnel, which the app reaches with its cloud socket
     * factory (Connect.createSslSocketFactory): a certificate for 127.0.0.1 signed by the build's CA (target/tls-ca.p12,
     * which build/resources.sh makes with the app's R.raw.cubitca2069), trusting the app's client certificate
     * (R.raw.mysicep, made there too) where a server asks for it. The app's HTTPS connection takes this process's
     * default factory before its own, which fixes the default trust: this process trusts the stand-ins first.
     */
    public static synchronized SSLContext cloudContext() throws IOException, GeneralSecurityException {
        if (cloudContext != null) {
            return cloudContext;
        }
        trustInThisProcess();
        char[] password = "default".toCharArray(); // the build's key stores
        File dir = Files.createTempDirectory("cloud-tls").toFile();
        String server = new File(dir, "server.p12").getPath(), request = new File(dir, "server.csr").getPath();
        File signed = new File(dir, "server.crt");
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname",
                "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", server, "-storepass", "default");
        keytool("-certreq", "-alias", "server", "-keystore", server, "-storepass", "default", "-file", request);
        keytool("-gencert", "-alias", "ca", "-keystore", "target/tls-ca.p12", "-storepass", "default", "-infile", request,
                "-outfile", signed.getPath(), "-validity", "2", "-ext", "SAN=ip:127.0.0.1,dns:localhost");
        KeyStore keys = load(new File(server), password), ca = load(new File("target/tls-ca.p12"), password);
        Certificate certificate;
        try (InputStream in = new FileInputStream(signed)) {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        keys.setKeyEntry("server", (PrivateKey) keys.getKey("server", password), password,
                new Certificate[] {certificate, ca.getCertificate("ca")});
        KeyStore app = KeyStore.getInstance("PKCS12");
        app.load(null, null);
        app.setCertificateEntry("app", load(new File("target/generated-res/raw/mysicep.p12"), password).getCertificate("client"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(app);
        cloudContext = SSLContext.getInstance("TLS");
        cloudContext.init(kmf.getKeyManagers(), trust.getTrustManagers(), null);
        return cloudContext;
    }

    private static KeyStore keyStore() throws IOException, GeneralSecurityException {
        if (keyStore == null) {
            File file = new File(Files.createTempDirectory("loopback-tls").toFile(), "server.p12");
            keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD));
            keyStore = load(file, PASSWORD);
        }
        return keyStore;
    }

    private static KeyStore load(File file, char[] password) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password);
        }
        return store;
    }

    /** The JDK's keytool with these arguments. */
    private static void keytool(String... args) throws IOException {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(process.getInputStream().readAllBytes()));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
