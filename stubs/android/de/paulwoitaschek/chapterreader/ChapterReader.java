// Stand-in for de.paulwoitaschek.chapterreader (library not served): reads the ID3v2 CHAP frames of an MP3 with mp3agic.
package de.paulwoitaschek.chapterreader;

import com.mpatric.mp3agic.ID3v2ChapterFrameData;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2TextFrameData;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ChapterReader {
    ChapterReader() {
    }

    /** The chapters in start order; empty when the file has no ID3v2 chapters or is not an MP3. */
    public List<Chapter> read(File file) {
        List<Chapter> chapters = new ArrayList<>();
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file, 65536, false);
        } catch (InvalidDataException | UnsupportedTagException e) {
            return chapters;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!mp3.hasId3v2Tag() || mp3.getId3v2Tag().getChapters() == null) return chapters;
        for (ID3v2ChapterFrameData chap : mp3.getId3v2Tag().getChapters()) {
            String title = chap.getId();
            for (ID3v2Frame sub : chap.getSubframes()) {
                if (!sub.getId().equals("TIT2")) continue;
                try {
                    title = new ID3v2TextFrameData(false, sub.getData()).getText().toString();
                } catch (InvalidDataException ignored) {
                    // keeps the element id as the title
                }
            }
            chapters.add(new Chapter(title, chap.getStartTime()));
        }
        chapters.sort(Comparator.comparingLong(Chapter::getStartInMs));
        return chapters;
    }
}
