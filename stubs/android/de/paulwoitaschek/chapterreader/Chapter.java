// Stand-in for de.paulwoitaschek.chapterreader (library not served): one chapter read from an audio file's tags.
package de.paulwoitaschek.chapterreader;

public final class Chapter {
    private final String title;
    private final long startInMs;

    Chapter(String title, long startInMs) {
        this.title = title;
        this.startInMs = startInMs;
    }

    public String getTitle() {
        return title;
    }

    public long getStartInMs() {
        return startInMs;
    }
}
