package com.melderen.ui.theme

import androidx.compose.material3.Typography

// The Material 3 type scale as it comes.
val Typography = Typography()
