/*
 * The body stream of an OkHttp response handed to WebView by FragmentWebViewClient. WebView reads
 * it after shouldInterceptRequest has returned, so the response stays open until WebView closes
 * the stream; closing it closes the response and frees its connection.
 */
package unnamed

import java.io.FilterInputStream
import java.io.InputStream
import okhttp3.Response

class ResponseBodyInputStream(
    stream: InputStream,
    private val response: Response
) : FilterInputStream(stream) {

    override fun close() {
        try {
            super.close()
        } finally {
            response.close()
        }
    }
}
