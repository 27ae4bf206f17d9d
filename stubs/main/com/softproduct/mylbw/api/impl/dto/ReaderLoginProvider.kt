// Stand-in for the old client's SDK (com.softproduct.mylbw can't be had): how the reader logged in,
// read from the old client's application.properties.
package com.softproduct.mylbw.api.impl.dto

/**
 * A way a reader logs in: its name and the server's id for it (null when the old client did not
 * know one). [NONE] is the plain login without a social network.
 */
data class SocialNet(val name: String, val remoteId: String?) {
    companion object {
        val NONE = SocialNet("NONE", null)
    }
}

/**
 * The login provider of the reader: the social network and the provider id the server gave.
 */
data class ReaderLoginProvider(val type: SocialNet, val providerId: String?)
