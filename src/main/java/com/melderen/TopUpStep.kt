package com.melderen

/**
 * Private top-level enum, visible only inside this file; declaration order sets ordinals.
 */
private enum class TopUpStep { Sheet, Payment, Pending }
