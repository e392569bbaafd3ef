package com.drateto.telegram.kotlin.subbrokerage

/**
 * Maps each authorization state to the single-letter code carried in a login response's auth
 * field.
 */
enum class SubBrokerageAuthStatus(val status: String) {
    REAL_TIME("R"),
    DELAY_TIME("D"),
    NO_CONNECTION("N")
}
