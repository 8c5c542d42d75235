/*
 * Abstract base for playable media that holds duration, titles, artist, chapters, last-played
 * date, bookmark and play count, while subclasses build the session metadata and queue. The base
 * class answers which chapter covers a given time, rebuilds the chapter list from the audio file,
 * and reports a completion state for media browsing. Set duration before calling loadChapters or
 * reading bookmarkTime, because both use it.
 */
package com.vallavex.big_finish.model

import android.content.Context
import android.net.Uri
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import com.vallavex.big_finish.mediaPlayerService.BrowseableMedia
import com.vallavex.big_finish.utils.StringHelper
import de.paulwoitaschek.chapterreader.ChapterReader
import java.io.File
import java.util.ArrayList
import java.util.Date
import kotlin.math.abs

abstract class PlayableContent(var fileUri : Uri) : BrowseableMedia {
    abstract fun getMetadata(context : Context): MediaMetadataCompat
    abstract fun getQueue(context : Context): List<MediaSessionCompat.QueueItem>

    var duration : Long = 0
    var title : String = "Unknown Title"
    var boxsetTitle : String = "Unknown Title"
    var artist : String = "Unknown Artist"
    var chapters : ArrayList<Chapter> = ArrayList()
    var lastPlayed : Date = Date(0)
    var bookmarkTime : Long = 0L
        get() {
            // Example: with duration 60000, a stored bookmark of 59500 reads as 0. With duration
            // still 0, any stored value reads as 0.
            if(abs(duration - field) < 1000 || field >= duration){
                // if the duration is basically the same as the bookmark, or the bookmark is later than the duration, then set to the beginning
                return 0L
            }
            return field
        }
        set(value){
            if(abs(duration - field) < 1000 || field >= duration){
                // if the duration is basically the same as the bookmark, then set to the beginning
                field = 0L
            }
            field = value
        }

    var playCount : Int = 0

    fun getChapter(time : Long): Chapter? {
        for(chapter in chapters){
            // Both ends are inclusive and a chapter's end equals the next one's start, so a
            // boundary time goes to the earlier chapter. For chapters [0,5000] and [5000,9000],
            // time 5000 returns the first.
            if(time >= chapter.beginningTime && time <= chapter.endTime) {
                return chapter
            }
        }
        return null
    }

    fun loadChapters(chapterReader : ChapterReader){
        val newChapters = arrayListOf<Chapter>()
        // A Uri without a path fails here, before any chapter is read.
        val chaps = chapterReader.read(File(fileUri.path ?: throw IllegalArgumentException("Invalid file path")))
        chaps.forEachIndexed { index, chapter ->
            val endTime : Long = if(index < chaps.size - 1){
                chaps[index+1].startInMs
            } else {
                // The last chapter runs to the track's duration.
                duration
            }
            newChapters.add(Chapter(chapter.title, chapter.startInMs, endTime))
        }
        chapters = newChapters
    }

    override val titleWithoutArticles: String
        get() = StringHelper.removeArticle(title)

    fun getMediaItemCompletionState(): Int {
        var state = 0
        if(playCount > 0) state = 2
        // This check runs after the play-count check, so a remaining bookmark wins. Example:
        // playCount 3 with a bookmark of 120000 gives 1. Reading bookmarkTime goes through its
        // getter, so a bookmark near the end counts as 0.
        if(bookmarkTime > 0) state = 1
        return state
    }
}
