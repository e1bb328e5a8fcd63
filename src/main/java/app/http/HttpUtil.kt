/*
 * Sends a string body by HTTP POST with Basic authentication and parses the reply as a JSON
 * object. The credentials and headers are set first, then the body is written and the status
 * checked. The reply goes through a gzip decoder only when the server reports gzip encoding. A
 * status other than 200, a timeout, a refused connection or a parse failure returns null, and the
 * opened connection is closed in every case.
 */
package app.http

import android.util.Base64
import android.util.Log
import config.AppConstants
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Locale
import java.util.zip.GZIPInputStream

class HttpUtil {
    companion object {
        private val TAG = HttpUtil::class.java.simpleName

        @kotlin.jvm.Throws(IOException::class)
        fun postJson(urlStr: String, param: String): JSONObject? {
            // Opening the connection sits outside the try, so a malformed URL or a failure here
            // reaches the caller as an exception.
            val http = URL(urlStr).openConnection() as HttpURLConnection
            try {
                val creds: String = AppConstants.basicAuthUser() + ":" + AppConstants.basicAuthPassword()
                // NO_WRAP keeps the encoded credentials on one line, since a line break would
                // break the header value.
                val base64 = Base64.encodeToString(creds.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                http.setRequestProperty("Authorization", "Basic " + base64)
                http.setRequestProperty("Accept-Encoding", "gzip")
                http.requestMethod = "POST"
                http.doOutput = true
                http.connect()
                val ps = PrintStream(http.outputStream)
                ps.print(param)
                ps.close()
                val code = http.responseCode
                if (code != HttpURLConnection.HTTP_OK) {
                    DebugLog.logger.debug(TAG, "HttpUtil HTTP responseCode:$code  url:$urlStr")
                    return null
                }
                val enc = http.getHeaderField("Content-Encoding")
                DebugLog.logger.debug(TAG, "enc: $enc ($urlStr)")
                var inputStream: InputStream = http.inputStream
                // With Locale.ROOT lower-casing, "GZIP" also matches; without this check a
                // compressed reply would reach the JSON parser.
                if (enc != null && enc.lowercase(Locale.ROOT) == "gzip") {
                    inputStream = GZIPInputStream(http.inputStream)
                }
                // An empty or non-object body makes JSONObject throw, which the general catch
                // turns into null.
                val strJSON = InputStreamReader(inputStream, Charsets.UTF_8).buffered().readText()
                DebugLog.logger.debug(TAG, "strJSON:$strJSON")
                return JSONObject(strJSON)
            } catch (e: SocketTimeoutException) {
                DebugLog.logger.warn(TAG, "タイムアウト: $urlStr")
            } catch (e: ConnectException) {
                DebugLog.logger.warn(TAG, "接続できませんでした: $urlStr")
            } catch (e: Exception) {
                Log.w(TAG, e.message.toString())
            } finally {
                http.disconnect()
            }
            return null
        }
    }
}
