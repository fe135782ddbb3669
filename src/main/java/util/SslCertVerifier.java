/*
 * Fetches the server certificate for url on a background thread and compares its DER encoding byte
 * for byte with the certificate parsed from certPem; the matching handler call, proceed or cancel,
 * is posted back to the main thread. Any failure, such as an unreachable host, unparsable PEM or a
 * timeout, counts as a mismatch and cancels. getPinnedCert exposes the configured PEM from
 * AppConfig.
 */
package util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

import common.AppConfig;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** Lets a TLS error pass only for a server that presents the pinned certificate. */
public class SslCertVerifier {

    public static String getPinnedCert() {
        return AppConfig.PINNED_CERT;
    }

    public void verify(final SslErrorHandler handler, final String url, Context context, final String certPem) {
        // The handler on the context's main looper makes proceed and cancel run on the UI thread.
        final Handler mainHandler = new Handler(context.getMainLooper());
        // Opening a socket is network I/O, which Android forbids on the main thread.
        new Thread(() -> {
            boolean matches;
            try {
                // Only the leaf certificate, index 0 of the peer chain, is compared, and the match
                // must be exact: a different certificate for the same name and subject still
                // fails.
                matches = Arrays.equals(serverCert(url).getEncoded(), parsePem(certPem).getEncoded());
            } catch (Exception e) {
                // Every exception, including a URL with no host, ends as cancel.
                matches = false;
            }
            final boolean proceed = matches;
            mainHandler.post(() -> {
                if (proceed) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            });
        }).start();
    }

    private static Certificate parsePem(String pem) throws Exception {
        // An X.509 CertificateFactory accepts Base64 between BEGIN and END lines as well as raw
        // DER; trim removes whitespace around the block.
        return CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.trim().getBytes(StandardCharsets.US_ASCII)));
    }

    /** Only reads the server's certificate: the pin alone decides. */
    private static Certificate serverCert(String url) throws Exception {
        Uri uri = Uri.parse(url);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered, and the null
        // SecureRandom uses the default source.
        sslContext.init(null, new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        try (SSLSocket socket = (SSLSocket) sslContext.getSocketFactory()
                .createSocket(uri.getHost(), uri.getPort() == -1 ? 443 : uri.getPort())) {
            // The 10-second read timeout keeps a silent server from holding the thread during the
            // handshake.
            socket.setSoTimeout(10000);
            socket.startHandshake();
            // try-with-resources closes the socket once the chain has been read.
            return socket.getSession().getPeerCertificates()[0];
        }
    }
}
