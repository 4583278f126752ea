/*
 * Stand-in for the internet, which this machine cannot reach: the hosts the app names (the
 * *.example APIs, the RSS feeds, suggest and trends, the favicon service) are answered on this
 * machine without changing any URL. start() sets the JVM's proxy properties, so HttpURLConnection
 * and OkHttp send every request to a local proxy. It answers `CONNECT host:443`, then speaks TLS
 * with a certificate for that host, signed by a local CA that the JVM trusts through
 * javax.net.ssl.trustStore (set before the first TLS use), and hands each request to the caller's
 * handler. Plain http requests come to it as proxy requests with an absolute URL.
 */
package standin

import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory
import kotlin.concurrent.thread
import okhttp3.tls.HeldCertificate

object LocalInternet {

    class Request(val host: String, val method: String, val path: String, val headers: Map<String, String>, val body: ByteArray) {
        val query: Map<String, String>
            get() = path.substringAfter('?', "").split('&').filter { '=' in it }.associate {
                java.net.URLDecoder.decode(it.substringBefore('='), "UTF-8") to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
    }

    class Response(val code: Int, val body: ByteArray, val contentType: String = "text/plain; charset=utf-8") {
        constructor(code: Int, body: String, contentType: String = "text/plain; charset=utf-8") : this(code, body.toByteArray(), contentType)
    }

    @Volatile
    var handler: (Request) -> Response = { Response(404, "no such host here") }

    /** Every request answered so far, in order. */
    val requests: MutableList<Request> = java.util.Collections.synchronizedList(ArrayList())

    private val ca = HeldCertificate.Builder().certificateAuthority(0).commonName("Local Internet CA").build()
    private val certificates = HashMap<String, SSLContext>()
    private var server: ServerSocket? = null

    @Synchronized
    fun start() {
        if (server != null) return
        val trustStore = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("local-ca", ca.certificate)
        }
        val file = File.createTempFile("local-internet", ".p12").apply { deleteOnExit() }
        file.outputStream().use { trustStore.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        // HttpsURLConnection keeps the default factory of its first use, which may come before
        // this (Firebase's calls at the app's start), so it is given one that trusts the local CA.
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trustStore) }
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }.socketFactory)
        val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        server = socket
        for (scheme in listOf("http", "https")) {
            System.setProperty("$scheme.proxyHost", "127.0.0.1")
            System.setProperty("$scheme.proxyPort", socket.localPort.toString())
            System.setProperty("$scheme.nonProxyHosts", "")
        }
        thread(isDaemon = true, name = "local-internet") {
            while (!socket.isClosed) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { runCatching { serve(client) }; runCatching { client.close() } }
            }
        }
    }

    private fun serve(client: Socket) {
        val input = BufferedInputStream(client.getInputStream())
        val (line, headers) = readHead(input) ?: return
        val (method, target) = line.split(" ").let { it[0] to it[1] }
        if (method == "CONNECT") {
            val host = target.substringBefore(':')
            client.getOutputStream().apply { write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray()); flush() }
            val tls = certificateFor(host).socketFactory
                .createSocket(client, host, client.port, true) as SSLSocket
            tls.useClientMode = false
            val tlsInput = BufferedInputStream(tls.inputStream)
            while (true) {
                val (next, nextHeaders) = readHead(tlsInput) ?: return
                val parts = next.split(" ")
                answer(Request(host, parts[0], parts[1], nextHeaders, readBody(tlsInput, nextHeaders)), tls.outputStream)
            }
        } else {
            val url = java.net.URL(target)
            val path = url.file.ifEmpty { "/" }
            answer(Request(url.host, method, path, headers, readBody(input, headers)), client.getOutputStream())
        }
    }

    @Synchronized
    private fun certificateFor(host: String): SSLContext = certificates.getOrPut(host) {
        val held = HeldCertificate.Builder().commonName(host).addSubjectAlternativeName(host).signedBy(ca).build()
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setKeyEntry("host", held.keyPair.private, password, arrayOf(held.certificate, ca.certificate))
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }.keyManagers
        SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
    }

    private fun answer(request: Request, out: OutputStream) {
        requests.add(request)
        val response = runCatching { handler(request) }.getOrElse { Response(500, it.toString()) }
        out.write(("HTTP/1.1 ${response.code} X\r\nContent-Type: ${response.contentType}\r\n" +
            "Content-Length: ${response.body.size}\r\n\r\n").toByteArray())
        out.write(response.body)
        out.flush()
    }

    private fun readHead(input: InputStream): Pair<String, Map<String, String>>? {
        val lines = ArrayList<String>()
        val current = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) return null
            if (c == '\n'.code) {
                val text = current.toString().trimEnd('\r')
                current.setLength(0)
                if (text.isEmpty()) break
                lines.add(text)
            } else {
                current.append(c.toChar())
            }
        }
        val headers = lines.drop(1).associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        return lines.first() to headers
    }

    private fun readBody(input: InputStream, headers: Map<String, String>): ByteArray {
        val length = headers["content-length"]?.toIntOrNull() ?: return ByteArray(0)
        val body = ByteArray(length)
        var read = 0
        while (read < length) {
            val n = input.read(body, read, length - read)
            if (n < 0) break
            read += n
        }
        return body
    }
}
