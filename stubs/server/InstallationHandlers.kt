// Stand-in for the publisher's server (the LookUp backend can't be had): installation
// registration, push tokens, licences, the social login providers, the WEKA login and book
// configs.
package server

import app.dto.BookConfig
import app.dto.DeviceTokenRequestDTO
import app.dto.UserInformationRequest
import app.dto.UserInformationResponseDTO
import app.dto.UserProviderResponseDTO
import app.dto.UserProvidersResponseDTO
import app.dto.WekaAuthResponse
import app.request.InstallationRequest
import result.InstallationTokenResult
import java.net.URLEncoder

/**
 * POST installations registers a device (or finds it again by app id and device id) and issues
 * a new installation token; the other calls need that token.
 */
internal object InstallationHandlers {

    fun register(server: LookUpServer) {
        server.route("POST", "mobile/api/v1/installations", Auth.NONE) { call ->
            val request = call.body<InstallationRequest>()
            val state = call.state
            val installation = state.installations.firstOrNull {
                request.deviceId != null && it.deviceId == request.deviceId && it.appId == request.appId
            } ?: Installation(state.newInstallationId()).also { state.installations += it }
            installation.deviceId = request.deviceId
            installation.appId = request.appId
            installation.name = request.deviceModel
            installation.platform = request.platform
            installation.gadgetType = request.gadgetType
            installation.osVersion = request.osVersion
            val token = state.newToken()
            state.installationTokens[token] = installation.id
            Reply.json(InstallationTokenResult(token))
        }

        server.route("PUT", "mobile/api/v1/installations/deviceToken", Auth.INSTALLATION) { call ->
            call.client.deviceToken = call.body<DeviceTokenRequestDTO>().token
            Reply.ok()
        }

        // Licences are worked out on every call, so there is nothing to bring up to date.
        server.route("POST", "mobile/api/v1/licenses", Auth.INSTALLATION) { Reply.ok() }

        server.route("GET", "mobile/api/v1/userProviders", Auth.INSTALLATION) { call ->
            Reply.json(
                UserProvidersResponseDTO(
                    call.state.userProviders.map { UserProviderResponseDTO(it.id, it.type, it.name, it.hint) }
                )
            )
        }

        // The address of the WEKA login page (below) that sends the reader back to clientUrl.
        server.route("GET", "mobile/api/v1/weka/auth", Auth.INSTALLATION) { call ->
            val clientUrl = call.query["clientUrl"] ?: fail(400, "bad.request")
            Reply.json(WekaAuthResponse("${call.baseUrl}weka/login?clientUrl=${URLEncoder.encode(clientUrl, "UTF-8")}"))
        }

        // Stand-in for the WEKA login page, as it looks once a reader with a WEKA login has logged
        // in there: one link back to the app with the reader, its ifv and the token.
        server.route("GET", "weka/login", Auth.NONE) { call ->
            val clientUrl = call.query["clientUrl"] ?: fail(400, "bad.request")
            val reader = call.state.readers.firstOrNull { it.wekaToken != null } ?: fail(404, "reader.not.found")
            fun enc(value: String) = URLEncoder.encode(value, "UTF-8")
            val back = "$clientUrl?user=${enc(reader.email)}&ifv=1&token=${enc(reader.wekaToken!!)}"
            Reply.bytes("<html><body><a href=\"$back\">Weiter</a></body></html>".toByteArray(), "text/html; charset=utf-8")
        }

        // A book's config; BookConfig has no fields yet. bid is a document id.
        server.route("GET", "{bid}/config.json", Auth.NONE) { call ->
            val bid = call.pathLong("bid")
            call.state.documents.firstOrNull { it.id == bid } ?: fail(404, "document.not.found")
            Reply.json(BookConfig())
        }

        // The app sends its key and the tokens a provider's sign-in gave; the access token names an
        // identity of the seed. Any other gives an empty answer.
        server.route("POST", "mobile/api/v1/userProviders/userInformation", Auth.INSTALLATION) { call ->
            val request = call.body<UserInformationRequest>()
            val match = call.state.readers.firstNotNullOfOrNull { reader ->
                reader.social.firstOrNull { it.providerId == request.providerId }
                    ?.let { reader to it }
            }
            Reply.json(UserInformationResponseDTO(match?.first?.email, match?.let { it.second.name ?: it.first.name }))
        }
    }
}
