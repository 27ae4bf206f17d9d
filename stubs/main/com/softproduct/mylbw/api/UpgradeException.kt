// Stand-in for the old client's SDK (com.softproduct.mylbw, the maker's MyLBW client, can't be had):
// the error its storage upgrade throws.
package com.softproduct.mylbw.api

/**
 * Thrown by ApiClient.upgrade when the old client's stored data can't be brought to the current
 * format.
 */
class UpgradeException(message: String, cause: Throwable? = null) : Exception(message, cause)
