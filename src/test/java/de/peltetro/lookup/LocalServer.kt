package de.peltetro.lookup

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import server.LookUpServer

/**
 * The replacement server for a run of the app: started before the app, whose base URL
 * (`lookup.baseUrl`) then points at it. Meanwhile connections to any other host go to a closed
 * local port, so the libraries' own calls home (Firebase) fail at once and nothing leaves the
 * machine.
 */
object LocalServer {

    private var server: LookUpServer? = null
    private var previousProxySelector: ProxySelector? = null

    val baseUrl: String get() = checkNotNull(server).baseUrl

    fun start(): LookUpServer {
        previousProxySelector = ProxySelector.getDefault()
        ProxySelector.setDefault(LoopbackOnly)
        return LookUpServer.start().also {
            server = it
            System.setProperty("lookup.baseUrl", it.baseUrl)
        }
    }

    fun stop() {
        server?.stop()
        server = null
        System.clearProperty("lookup.baseUrl")
        ProxySelector.setDefault(previousProxySelector)
    }

    /** Loopback hosts directly, every other host through a proxy that is not there. */
    private object LoopbackOnly : ProxySelector() {
        private val nowhere = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress(InetAddress.getLoopbackAddress(), 9)))

        override fun select(uri: URI): List<Proxy> =
            if (uri.host in loopbackHosts || uri.host?.startsWith("127.") == true) listOf(Proxy.NO_PROXY) else nowhere

        private val loopbackHosts = setOf("localhost", "::1", "[::1]")

        override fun connectFailed(uri: URI, address: SocketAddress, failure: IOException) = Unit
    }
}
