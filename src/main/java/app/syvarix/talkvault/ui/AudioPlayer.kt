/*
 * Provides a composable that remembers an AudioPlayer, polls its position while it plays and stops
 * it on disposal.
 */
package app.syvarix.talkvault.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

/** Interval between position refreshes while a recording plays. */
private const val POSITION_REFRESH_MS = 200L

/**
 * Remembers an [AudioPlayer], refreshes its position every [POSITION_REFRESH_MS]
 * while it plays and stops it when it leaves the composition.
 */
@Composable
fun rememberAudioPlayer(): AudioPlayer {
    val player = remember { AudioPlayer() }
    val playing = player.isPlaying
    // Keyed on playing, so the loop restarts when recomposition sees a new value; each pass
    // rechecks isPlaying and exits once false.
    LaunchedEffect(playing) {
        while (player.isPlaying) {
            player.refreshPosition()
            delay(POSITION_REFRESH_MS)
        }
    }
    DisposableEffect(player) {
        onDispose { player.stop() }
    }
    return player
}
