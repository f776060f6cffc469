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
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS for the stand-in servers on loopback: a key pair and self-signed certificate for 127.0.0.1, made at run time
 * with the JDK's keytool (no key is committed), and a way for this process, the app's host, to trust it; and for the
 * cloud's services a certificate for 127.0.0.1 from the build's cloud CA, which the app trusts there.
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
     * The server side's context for the cloud's own services, which the app reaches with its cloud socket factory
     * (Connect.createSslSocketFactory): a certificate for 127.0.0.1 issued by the CA the app trusts there
     * (R.raw.cubitca2069, which build/resources.sh makes with its key in target/tls-ca.p12). The app's HTTPS
     * connection takes this process's default factory before its own, which fixes the default trust: this process
     * trusts the stand-ins first.
     */
    public static synchronized SSLContext cloudContext() throws IOException, GeneralSecurityException {
        if (cloudContext == null) {
            trustInThisProcess();
            File dir = Files.createTempDirectory("cloud-tls").toFile();
            String store = new File(dir, "server.p12").getPath(), request = new File(dir, "server.csr").getPath(),
                    issued = new File(dir, "server.pem").getPath(), pass = new String(PASSWORD);
            keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", store, "-storepass", pass);
            keytool("-certreq", "-alias", "server", "-keystore", store, "-storepass", pass, "-file", request);
            keytool("-gencert", "-alias", "ca", "-keystore", "target/tls-ca.p12", "-storepass", "default", "-validity", "2",
                    "-ext", "SAN=ip:127.0.0.1", "-infile", request, "-outfile", issued);
            KeyStore keys = KeyStore.getInstance("PKCS12"), ca = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store); InputStream caIn = new FileInputStream("target/tls-ca.p12");
                 InputStream certificate = new FileInputStream(issued)) {
                keys.load(in, PASSWORD);
                ca.load(caIn, "default".toCharArray());
                keys.setKeyEntry("server", keys.getKey("server", PASSWORD), PASSWORD, new Certificate[]{
                        CertificateFactory.getInstance("X.509").generateCertificate(certificate), ca.getCertificate("ca")});
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(ca);
            cloudContext = SSLContext.getInstance("TLS");
            cloudContext.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        }
        return cloudContext;
    }

    private static KeyStore keyStore() throws IOException, GeneralSecurityException {
        if (keyStore == null) {
            File dir = Files.createTempDirectory("loopback-tls").toFile();
            File file = new File(dir, "server.p12");
            keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD));
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD);
            }
            keyStore = store;
        }
        return keyStore;
    }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        command.addAll(Arrays.asList(args));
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
