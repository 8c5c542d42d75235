// Stand-in for de.paulwoitaschek.chapterreader (library not served): gives a ChapterReader.
package de.paulwoitaschek.chapterreader;

public final class ChapterReaderFactory {
    private ChapterReaderFactory() {
    }

    public static ChapterReader create() {
        return new ChapterReader();
    }
}
