/*
 * Stand-in for the outside weather service the weather client (app.WeatherApi, built by
 * LibraryModule.createWeatherService on the address of the setting wea_uri_base) asks: the
 * service can't be reached from here. A small HTTP server on this machine (127.0.0.1) that
 * answers the client's three requests from its own data, in the JSON the client parses:
 *   /data/2.5/weather         the conditions now (a ForecastEvent)
 *   /data/2.5/forecast/daily  one entry a day for "cnt" days (a ForecastDailyResponse)
 *   /data/2.5/forecast        3-hourly entries for 5 days (a ForecastHourlyResponse)
 * Its data: at the asked place, now 12.4 degrees, day i (0 today) from 10+i to 20+i degrees,
 * every 3 hours 15 degrees; light rain. Anything else is answered 404.
 */
package o

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.Locale
import kotlin.concurrent.thread

class WeatherServiceStandIn(port: Int) : AutoCloseable {

    private val server = ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"))

    /** Paths asked so far, in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    init {
        thread(isDaemon = true, name = "weather-stand-in") {
            while (!server.isClosed) {
                val socket = try {
                    server.accept()
                } catch (e: Exception) {
                    break
                }
                thread(isDaemon = true) { answer(socket) }
            }
        }
    }

    override fun close() {
        server.close()
    }

    private fun answer(socket: Socket) {
        socket.use {
            val reader = BufferedReader(InputStreamReader(it.getInputStream(), Charsets.UTF_8))
            val requestLine = reader.readLine() ?: return
            // the rest of the head
            while (true) {
                val line = reader.readLine() ?: break
                if (line.isEmpty()) break
            }
            val target = requestLine.split(" ").getOrElse(1) { "/" }
            requests.add(target)
            val path = target.substringBefore('?')
            val query = target.substringAfter('?', "").split('&').filter { q -> q.contains('=') }
                .associate { q -> q.substringBefore('=') to URLDecoder.decode(q.substringAfter('='), "UTF-8") }
            val lat = query["lat"]?.toDoubleOrNull() ?: 0.0
            val lon = query["lon"]?.toDoubleOrNull() ?: 0.0
            val body = when (path) {
                "/data/2.5/weather" -> current(lat, lon)
                "/data/2.5/forecast/daily" -> daily(query["cnt"]?.toIntOrNull() ?: 7)
                "/data/2.5/forecast" -> hourly(lat, lon)
                else -> null
            }
            val status = if (body == null) "404 Not Found" else "200 OK"
            val bytes = (body ?: "{}").toByteArray(Charsets.UTF_8)
            val out = it.getOutputStream()
            out.write(("HTTP/1.1 $status\r\nContent-Type: application/json; charset=utf-8\r\n" +
                    "Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n").toByteArray(Charsets.US_ASCII))
            out.write(bytes)
            out.flush()
        }
    }

    private fun now(): Long = System.currentTimeMillis() / 1000L

    private fun f(value: Double) = String.format(Locale.ROOT, "%.4f", value)

    private val weather = """[{"id":500,"main":"Rain","description":"light rain","icon":"10d"}]"""

    private fun event(dt: Long, temp: Double, lat: Double?, lon: Double?): String {
        val place = if (lat != null && lon != null)
            """"timezone":0,"coord":{"lon":${f(lon)},"lat":${f(lat)}},""" else ""
        return """{"dt":$dt,$place"main":{"temp":$temp,"feels_like":${temp - 1},"temp_min":${temp - 2},""" +
                """"temp_max":${temp + 2},"pressure":1013,"humidity":80},"weather":$weather,""" +
                """"clouds":{"all":75},"wind":{"speed":3.5,"deg":270},"visibility":10000,"pop":0.4,""" +
                """"rain":{"1h":0.3,"3h":1.2}}"""
    }

    private fun current(lat: Double, lon: Double): String = event(now(), 12.4, lat, lon)

    private fun daily(count: Int): String {
        val start = now() - now() % 86400L + 43200L
        val days = (0 until count).joinToString(",") { i ->
            val min = 10 + i
            val max = 20 + i
            """{"dt":${start + i * 86400L},"temp":{"day":${max - 2},"min":$min,"max":$max,"night":$min,""" +
                    """"eve":${max - 3},"morn":${min + 1}},"feels_like":{"day":${max - 3},"night":${min - 1},""" +
                    """"eve":${max - 4},"morn":$min},"pressure":1013,"humidity":70,"weather":$weather,""" +
                    """"speed":4.0,"deg":200,"gust":6.0,"clouds":60,"pop":0.5,"rain":2.5}"""
        }
        return """{"cod":"200","cnt":$count,"list":[$days]}"""
    }

    private fun hourly(lat: Double, lon: Double): String {
        val start = now() - now() % 10800L
        val events = (0 until 40).joinToString(",") { i -> event(start + i * 10800L, 15.0, null, null) }
        return """{"cod":"200","cnt":40,"list":[$events],"city":{"id":1,"name":"Stand-in town",""" +
                """"coord":{"lon":${f(lon)},"lat":${f(lat)}},"country":"CZ","population":1000,""" +
                """"timezone":0,"sunrise":0,"sunset":0}}"""
    }
}
