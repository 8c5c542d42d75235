// Stand-in for com.novoda.downloadmanager (library not served): what to download for one batch and where to.
package com.novoda.downloadmanager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Batch {
    static final class FileEntry {
        final String url;
        final DownloadFileId id;
        final File file;

        FileEntry(String url, DownloadFileId id, File file) {
            this.url = url;
            this.id = id;
            this.file = file;
        }
    }

    final DownloadBatchId id;
    final String title;
    final List<FileEntry> files;

    private Batch(DownloadBatchId id, String title, List<FileEntry> files) {
        this.id = id;
        this.title = title;
        this.files = Collections.unmodifiableList(files);
    }

    public static Builder with(StorageRoot storageRoot, DownloadBatchId id, String title) {
        return new Builder(storageRoot, id, title);
    }

    public static final class Builder {
        private final StorageRoot root;
        private final DownloadBatchId id;
        private final String title;
        private final List<FileEntry> files = new ArrayList<>();

        private Builder(StorageRoot root, DownloadBatchId id, String title) {
            this.root = root;
            this.id = id;
            this.title = title;
        }

        public FileBuilder downloadFrom(String url) {
            return new FileBuilder(this, url);
        }

        public Batch build() {
            return new Batch(id, title, new ArrayList<>(files));
        }
    }

    public static final class FileBuilder {
        private final Builder parent;
        private final String url;
        private DownloadFileId id;
        private String path;
        private String fileName;

        private FileBuilder(Builder parent, String url) {
            this.parent = parent;
            this.url = url;
        }

        public FileBuilder withIdentifier(DownloadFileId id) {
            this.id = id;
            return this;
        }

        /** Saves to {root}/{batch id}/{path}/{fileName}; path may be null. */
        public FileBuilder saveTo(String path, String fileName) {
            this.path = path;
            this.fileName = fileName;
            return this;
        }

        public Builder apply() {
            File dir = new File(parent.root.path(), parent.id.rawId());
            if (path != null) dir = new File(dir, path);
            parent.files.add(new FileEntry(url, id, new File(dir, fileName)));
            return parent;
        }
    }
}
