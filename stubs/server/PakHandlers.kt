// Stand-in for the publisher's server (the LookUp backend can't be had): activation codes
// (paks), their activations on installations and their binding to reader accounts.
package server

import app.pak.DiagnosticRequest
import app.pak.DiagnosticResponse
import app.pak.LoginRequest
import app.pak.LoginResponse
import app.pak.LogoutRequest
import app.pak.PakInstallations
import app.pak.PakReadersRequest
import app.pak.PakReadersResponse
import app.pak.ReLoginRequest
import app.pak.ReconnectionResponse
import java.util.Date

/**
 * A pak is active on an installation when its code is in [Installation.paks]. Activating it on
 * an installation where a reader is logged in binds it to that reader; a bound pak can't be
 * activated by anyone else. Error codes: pak.not.found, pak.is.blocked,
 * pak.is.bound.to.another.reader, pak.max.installation.limit, pak.relogin.
 */
internal object PakHandlers {

    fun isExpired(pak: Pak): Boolean = ServerState.parseDate(pak.expires).before(Date())

    private fun ServerState.checkedPak(code: String, password: String): Pak =
        pak(code)?.takeIf { it.password == password } ?: fail(404, "pak.not.found")

    private fun boundElsewhere(pak: Pak, installation: Installation): Boolean =
        pak.reader != null && !pak.reader.equals(installation.reader, ignoreCase = true)

    /** Adds the pak to the installation unless it is already active there or at its limit. */
    private fun ServerState.activate(pak: Pak, installation: Installation) {
        if (installation.paks.any { it.equals(pak.code, ignoreCase = true) }) return
        if (pakInstallations(pak.code).size >= pak.maxInstallations) fail(403, "pak.max.installation.limit")
        installation.paks += pak.code
    }

    fun register(server: LookUpServer) {
        server.route("POST", "mobile/api/v1/paks/login", Auth.INSTALLATION) { call ->
            val request = call.body<LoginRequest>()
            val pak = call.state.checkedPak(request.code, request.password)
            if (pak.blocked) fail(403, "pak.is.blocked")
            if (boundElsewhere(pak, call.client)) fail(403, "pak.is.bound.to.another.reader")
            call.state.activate(pak, call.client)
            call.client.reader?.let { pak.reader = it }
            Reply.json(LoginResponse(isValid = !isExpired(pak)))
        }

        // Activates a pak bound to the reader logged in here, without its password.
        server.route("POST", "mobile/api/v1/paks/relogin", Auth.INSTALLATION) { call ->
            val pak = call.state.pak(call.body<ReLoginRequest>().code) ?: fail(404, "pak.not.found")
            if (pak.blocked) fail(403, "pak.is.blocked")
            if (call.client.reader == null || pak.reader == null) fail(403, "pak.relogin")
            if (boundElsewhere(pak, call.client)) fail(403, "pak.is.bound.to.another.reader")
            call.state.activate(pak, call.client)
            Reply.ok()
        }

        server.route("POST", "mobile/api/v1/paks/logout", Auth.INSTALLATION) { call ->
            val pak = call.state.pak(call.body<LogoutRequest>().code) ?: fail(404, "pak.not.found")
            call.client.paks.removeAll { it.equals(pak.code, ignoreCase = true) }
            Reply.ok()
        }

        server.route("POST", "mobile/api/v1/paks/diagnostic", Auth.INSTALLATION) { call ->
            val state = call.state
            val items = call.body<DiagnosticRequest>().codes.map { code ->
                val pak = state.pak(code)
                val message = when {
                    pak == null -> "pak.not.found"
                    pak.blocked -> "pak.is.blocked"
                    boundElsewhere(pak, call.client) -> "pak.is.bound.to.another.reader"
                    call.client.paks.any { it.equals(pak.code, ignoreCase = true) } -> null
                    pak.reader != null -> "pak.reconnection.or.relogin"
                    state.pakInstallations(pak.code).size >= pak.maxInstallations -> "pak.max.installation.limit"
                    else -> "pak.relogin"
                }
                DiagnosticResponse.Item(code, message)
            }
            Reply.json(DiagnosticResponse(items))
        }

        // The logins of the bound reader: its e-mail and the providers of its social identities.
        server.route("POST", "mobile/api/v1/paks/readers", Auth.INSTALLATION) { call ->
            val state = call.state
            val pak = state.pak(call.body<PakReadersRequest>().code) ?: fail(404, "pak.not.found")
            val reader = state.reader(pak.reader)
            val logins = when {
                reader != null -> listOf(reader.email) + reader.social.map { it.provider }
                else -> listOfNotNull(pak.reader)
            }
            Reply.json(PakReadersResponse(logins))
        }

        server.route("POST", "mobile/api/v1/paks/installations", Auth.INSTALLATION) { call ->
            val request = call.body<LoginRequest>()
            val state = call.state
            val pak = state.checkedPak(request.code, request.password)
            val expiration = PakInstallations.Expiration(ServerState.parseDate(pak.expires))
            val items = state.pakInstallations(pak.code).map {
                PakInstallations.Item(
                    name = it.name,
                    code = it.id,
                    expiration = expiration,
                    isActivated = true,
                    isReader = it.reader != null && it.reader.equals(pak.reader, ignoreCase = true),
                    isBlocked = pak.blocked,
                    owner = it.reader,
                )
            }
            Reply.json(PakInstallations(items))
        }

        server.route("PUT", "mobile/api/v1/paks/installations/{installationId}", Auth.INSTALLATION) { call ->
            val request = call.body<LoginRequest>()
            val pak = call.state.checkedPak(request.code, request.password)
            val installation = call.state.installation(call.pathLong("installationId"))
                ?: fail(404, "installation.not.found")
            installation.paks.removeAll { it.equals(pak.code, ignoreCase = true) }
            Reply.ok()
        }

        // Activates here every pak bound to the reader logged in here, where allowed, and lists them.
        server.route("POST", "mobile/api/v1/paks/reconnection", Auth.INSTALLATION) { call ->
            val state = call.state
            val reader = call.client.reader
            val bound = if (reader == null) emptyList() else state.paks.filter { it.reader.equals(reader, ignoreCase = true) }
            val items = bound.map { pak ->
                if (!pak.blocked) {
                    try {
                        state.activate(pak, call.client)
                    } catch (e: ApiException) {
                        // at its limit: listed but not active here
                    }
                }
                ReconnectionResponse.Item(pak.code, pak.blocked, !isExpired(pak))
            }
            Reply.json(ReconnectionResponse(items))
        }
    }
}
