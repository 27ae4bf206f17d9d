/*
 * Exception that carries only a string code, with no message or cause set.
 */
package de.peltetro.lookup.data.source.remote.auth

class AuthorizationException(val code: String) : Exception()
