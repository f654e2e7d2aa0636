/*
 * Two routing outcomes, ExistingUser or NewUser, carrying no data.
 */
package com.melderen.auth

enum class RouteTarget {
    ExistingUser,
    NewUser
}
