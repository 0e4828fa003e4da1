/*
 * Holds a fixed composable navigation destination body that shows SplashScreen and ignores its
 * back-stack entry.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal object SplashDestination {
  internal val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SplashScreen()
  }
}
