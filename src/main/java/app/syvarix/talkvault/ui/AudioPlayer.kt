/*
 * Plays one recording at a time, and provides a composable that remembers an AudioPlayer, polls its
 * position while it plays and stops it on disposal.
 */
package app.syvarix.talkvault.ui

import android.media.MediaPlayer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.io.File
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

/** A MediaPlayer for one file at a time, with its state readable by composition. */
class AudioPlayer {
    private var mediaPlayer: MediaPlayer? = null

    var currentFile by mutableStateOf<File?>(null)
        private set
    var isPlaying by mutableStateOf(false)
        private set
    var positionMs by mutableLongStateOf(0L)
        private set
    var durationMs by mutableLongStateOf(0L)
        private set

    /** Pauses or resumes [file] when it is the current one, else stops that one and plays [file]. */
    fun toggle(file: File) {
        val current = mediaPlayer
        if (current != null && file == currentFile) {
            if (current.isPlaying) current.pause() else current.start()
            isPlaying = current.isPlaying
            return
        }
        stop()
        val player = MediaPlayer()
        mediaPlayer = player
        player.setDataSource(file.path)
        player.setOnCompletionListener { isPlaying = false }
        player.prepare()
        player.start()
        currentFile = file
        durationMs = player.duration.toLong()
        isPlaying = true
    }

    fun seekTo(ms: Long) {
        mediaPlayer?.seekTo(ms.toInt())
        positionMs = ms
    }

    fun stop() {
        mediaPlayer?.release()
        mediaPlayer = null
        currentFile = null
        isPlaying = false
        positionMs = 0L
        durationMs = 0L
    }

    fun refreshPosition() {
        mediaPlayer?.let { positionMs = it.currentPosition.toLong() }
    }
}
