/*
 * Defines the three bottom navigation tabs. Each tab pairs a string resource label with a filled
 * icon for its selected state and an outlined icon otherwise. Declaration order sets each tab's
 * index in the navigation bar.
 */
package com.melderen

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.ui.graphics.vector.ImageVector

internal enum class BottomTab(
    @field:StringRes val labelRes: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
) {
    Home(R.string.home, Icons.Filled.Home, Icons.Outlined.Home),
    Cards(R.string.my_cards, Icons.Filled.CreditCard, Icons.Outlined.CreditCard),
    Settings(R.string.settings, Icons.Filled.Settings, Icons.Outlined.Settings)
}
