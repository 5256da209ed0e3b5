/*
 * Returns to the home screen, stopping playback before the screen state changes.
 */
package app.syvarix.talkvault.ui

import androidx.compose.runtime.MutableState

fun goHome(player: AudioPlayer, screen: MutableState<Screen>) {
    player.stop()
    screen.value = Screen.Home
}
