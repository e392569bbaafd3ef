/*
 * Computes lowercase hex SHA-1 digests of strings through a private helper that takes the
 * algorithm name stored in an enum.
 */
package com.drateto.function.kotlin.utility

import java.security.MessageDigest

object Hash {
    enum class AlgorithmType(private val type: String) {
        SHA1("SHA-1");

        fun getType(): String {
            return type
        }
    }

    private fun digest(algorithm: String, input: String): String {
        val digest: MessageDigest = MessageDigest.getInstance(algorithm)
        val messageDigest: ByteArray = digest.digest(input.toByteArray())

        var signature = ""
        for (byte in messageDigest) {
            // Each signed byte becomes two hex digits, so -1 gives "ff" and SHA-1's 20 bytes give
            // 40 characters.
            signature += String.format("%02x", byte)
        }

        return signature
    }

    fun sha1(input: String): String {
        return digest(AlgorithmType.SHA1.getType(), input)
    }

}
