/*
 * Identity document kinds, each paired with its apiValue string.
 */
package com.melderen.auth

enum class IdType(val apiValue: String) {
    NATIONAL_ID("NATIONAL_ID"),
    PASSPORT("PASSPORT"),
    DRIVERS_LICENSE("DRIVERS_LICENSE")
}
