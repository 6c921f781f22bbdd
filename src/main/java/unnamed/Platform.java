/*
 * Holds the runtime-specific networking hooks and picks one implementation once at class load. It
 * tries Android, then JDK 9, then JDK 8, and falls back to this base class, whose TLS hooks do
 * nothing, report no selected protocol and allow cleartext. Static helpers turn protocol lists
 * into strings or into the length-prefixed byte form used for protocol negotiation. Logging goes
 * through a java.util.logging logger, which also decides whether allocation stacks are captured
 * for leak reports.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public class Platform {
    public static final Logger logger;
    /**
     * Static initializers run in textual order, so the platform is chosen before the logger in the
     * static block at the bottom is assigned.
     */
    public static final Platform platform = findPlatform();

    public static List protocolsToStrings(List list) {
        ArrayList arrayList = new ArrayList(list.size());
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Protocol protocol = (Protocol) list.get(i);
            // HTTP_1_0 is left out of the result, and every other protocol keeps its list order.
            if (protocol != Protocol.HTTP_1_0) {
                arrayList.add(protocol.toString());
            }
        }
        return arrayList;
    }

    public static byte[] encodeProtocols(List list) {
        Buffer2 buffer = new Buffer2();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Protocol protocol = (Protocol) list.get(i);
            if (protocol != Protocol.HTTP_1_0) {
                // Each name is written as one length byte followed by its UTF-8 text, so a name of
                // 8 characters becomes byte 8 followed by those 8 bytes.
                buffer.writeByte(protocol.toString().length());
                buffer.writeUtf8(protocol.toString());
            }
        }
        return buffer.readByteArray();
    }

    public static Platform findPlatform() {
        Platform n = AndroidPlatform.buildIfSupported();
        if (n != null) {
            return n;
        }
        Platform n2 = Jdk9Platform.buildIfSupported();
        if (n2 != null) {
            return n2;
        }
        Platform n3 = Jdk8Platform.buildIfSupported();
        return n3 != null ? n3 : new Platform();
    }

    public static Platform get() {
        return platform;
    }

    public void configureTlsSocket(SSLSocket sSLSocket) {
    }

    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager x509TrustManager) {
        return new CertificateChainCleaner2(TrustRoots.fromTrustManager(x509TrustManager));
    }

    public void configureTlsExtensions(SSLSocket sSLSocket, String str, List list) {
    }

    public void connectSocket(Socket socket, InetSocketAddress inetSocketAddress, int i) throws IOException {
        socket.connect(inetSocketAddress, i);
    }

    public String getSelectedProtocol(SSLSocket sSLSocket) {
        return null;
    }

    public Object createAllocationStack(String str) {
        // A Throwable is captured only when FINE logging is enabled, otherwise null is returned.
        // logCloseableLeak uses that null to add its hint.
        if (logger.isLoggable(Level.FINE)) {
            return new Throwable(str);
        }
        return null;
    }

    public boolean isCleartextTrafficPermitted(String str) {
        return true;
    }

    public void log(int i, String str, Throwable th) {
        Level level;
        // Level 5 maps to WARNING, and every other value maps to INFO.
        if (i == 5) {
            level = Level.WARNING;
        } else {
            level = Level.INFO;
        }
        logger.log(level, str, th);
    }

    public void logCloseableLeak(String str, Object obj) {
        // Without a captured allocation stack, the message is extended with instructions for
        // raising the logger level to FINE.
        if (obj == null) {
            str = str + " To see where this was allocated, set the OkHttpClient logger level to FINE: Logger.getLogger(OkHttpClient.class.getName()).setLevel(Level.FINE);";
        }
        log(5, str, (Throwable) obj);
    }

    static {
        logger = Logger.getLogger(OkHttpClient.class.getName());
    }
}
