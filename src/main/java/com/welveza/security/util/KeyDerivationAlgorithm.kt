/*
 * Marks String fields, parameters and locals as key derivation algorithm names, like the one
 * derivateKey hands to SecretKeyFactory.getInstance, and holds those names as constants; BINARY
 * retention keeps the mark in class files but hides it from reflection.
 */
package com.welveza.security.util

import android.annotation.TargetApi

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
annotation class KeyDerivationAlgorithm {
    companion object {
        @TargetApi(10)
        const val PBKDF2withHmacSHA1 = "PBKDF2withHmacSHA1"

        @TargetApi(26)
        const val PBKDF2withHmacSHA224 = "PBKDF2withHmacSHA224"

        @TargetApi(26)
        const val PBKDF2withHmacSHA256 = "PBKDF2withHmacSHA256"

        @TargetApi(26)
        const val PBKDF2withHmacSHA384 = "PBKDF2withHmacSHA384"

        @TargetApi(26)
        const val PBKDF2withHmacSHA512 = "PBKDF2withHmacSHA512"

        @TargetApi(19)
        const val PBKDF2withHmacSHA1And8BIT = "PBKDF2withHmacSHA1And8BIT"
    }
}
