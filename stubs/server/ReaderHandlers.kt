// Stand-in for the publisher's server (the LookUp backend can't be had): reader accounts, their
// logins on installations, passwords and the installation limit.
package server

import app.dto.AccountPageRequest
import app.dto.AccountPageResponse
import app.dto.ForgotPasswordRequestDTO
import app.dto.ReaderInstallationRequest
import app.dto.ReaderInstallations
import app.dto.ReaderRegistration
import app.pak.PakInstallations
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.net.URLEncoder

/**
 * A reader is logged in on an installation when [Installation.reader] holds its e-mail; at most
 * readerInstallationLimit installations at once (reader.max.installation.limit). Credentials are
 * an e-mail with a password, or a social login: the login with the id of a user provider whose
 * name is one of the reader's social providers, or the login with the token the WEKA login page
 * gave the reader. Wrong credentials give reader.login.failed; a
 * call for the reader of an installation without one gives reader.is.missing.in.installation.
 */
internal object ReaderHandlers {

    /** Reader logins don't expire; their installations are listed with this date. */
    private val NO_EXPIRY = ServerState.parseDate("2099-12-31 23:59:59")

    /** The reader the credentials name, or reader.login.failed. */
    private fun ServerState.checkedReader(login: String?, password: String?, socialNetworkId: Long?): Reader {
        val reader = reader(login) ?: fail(403, "reader.login.failed")
        val provider = socialNetworkId?.let { id -> userProviders.firstOrNull { it.id == id } }
        val valid = when {
            password != null -> reader.password.isNotEmpty() && reader.password == password ||
                password == reader.wekaToken
            provider != null -> reader.social.any { it.provider == provider.name }
            else -> false
        }
        if (!valid) fail(403, "reader.login.failed")
        return reader
    }

    private fun ServerState.checkedReader(request: ReaderInstallationRequest): Reader =
        checkedReader(request.login, request.password, request.socialNetworkId)

    /** The reader of the credentials sent, else the one logged in on the calling installation. */
    private fun Call.reader(): Reader {
        if (body.isNotEmpty()) return state.checkedReader(body<ReaderInstallationRequest>())
        return state.reader(client.reader) ?: fail(403, "reader.is.missing.in.installation")
    }

    /** Logs the reader out of [installation], dropping the paks bound to it there. */
    private fun ServerState.logout(installation: Installation) {
        val reader = installation.reader ?: return
        installation.paks.removeAll { code -> pak(code)?.reader.equals(reader, ignoreCase = true) }
        installation.reader = null
    }

    fun register(server: LookUpServer) {
        server.route("POST", "mobile/api/v1/readers", Auth.INSTALLATION) { call ->
            val request = call.body<ReaderRegistration>()
            val state = call.state
            if (state.reader(request.login) != null) fail(409, "reader.already.exists")
            val provider = request.socialNetworkId?.let { id -> state.userProviders.firstOrNull { it.id == id } }
            state.readers += Reader(
                email = request.login,
                password = request.password.orEmpty(),
                verified = false,
                country = request.countryCode,
                social = listOfNotNull(provider?.let { SocialIdentity(it.name, request.login) }),
            )
            Reply.ok()
        }

        server.route("POST", "mobile/api/v1/readers/login", Auth.INSTALLATION) { call ->
            val state = call.state
            val reader = state.checkedReader(call.body<ReaderInstallationRequest>())
            val here = call.client
            if (!reader.email.equals(here.reader, ignoreCase = true)) {
                if (state.readerInstallations(reader.email).size >= state.readerInstallationLimit) {
                    fail(403, "reader.max.installation.limit")
                }
                state.logout(here)
                here.reader = reader.email
            }
            Reply.ok()
        }

        server.route("POST", "mobile/api/v1/readers/logout", Auth.INSTALLATION) { call ->
            call.state.logout(call.client)
            Reply.ok()
        }

        server.route("POST", "mobile/api/v1/readers/installations", Auth.INSTALLATION) { call ->
            val reader = call.reader()
            val items = call.state.readerInstallations(reader.email).map {
                PakInstallations.Item(
                    name = it.name,
                    code = it.id,
                    expiration = PakInstallations.Expiration(NO_EXPIRY),
                    isActivated = true,
                    isReader = true,
                    isBlocked = false,
                    owner = reader.email,
                )
            }
            Reply.json(ReaderInstallations(items))
        }

        server.route("PUT", "mobile/api/v1/readers/installations/{installationId}", Auth.INSTALLATION) { call ->
            val reader = call.reader()
            val installation = call.state.installation(call.pathLong("installationId"))
                ?.takeIf { it.reader.equals(reader.email, ignoreCase = true) }
                ?: fail(404, "installation.not.found")
            call.state.logout(installation)
            Reply.ok()
        }

        server.route("DELETE", "mobile/api/v1/readers", Auth.INSTALLATION) { call ->
            val state = call.state
            val reader = state.checkedReader(call.body<ReaderInstallationRequest>())
            state.readerInstallations(reader.email).forEach { state.logout(it) }
            state.paks.filter { it.reader.equals(reader.email, ignoreCase = true) }.forEach { it.reader = null }
            state.readers.remove(reader)
            Reply.ok()
        }

        // No mail goes out; the request is only recorded.
        server.route("PUT", "mobile/api/v1/readers/forgotPassword", Auth.INSTALLATION) { call ->
            call.state.passwordResets += call.body<ForgotPasswordRequestDTO>().email
            Reply.ok()
        }

        server.route("PUT", "mobile/api/v1/readers/password", Auth.INSTALLATION) { call ->
            val body = call.bodyObject()
            fun text(name: String) = body[name]?.jsonPrimitive?.contentOrNull
            val reader = call.state.checkedReader(text("email"), text("password") ?: "", null)
            reader.password = text("newPassword") ?: fail(400, "bad.request")
            Reply.ok()
        }

        server.route("POST", "mobile/api/v1/readers/accountPage", Auth.INSTALLATION) { call ->
            val login = call.body<AccountPageRequest>().login
            call.state.reader(login) ?: fail(404, "reader.not.found")
            Reply.json(AccountPageResponse("${call.baseUrl}account?login=${URLEncoder.encode(login, "UTF-8")}"))
        }
    }
}
