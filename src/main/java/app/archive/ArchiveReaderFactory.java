package app.archive;

import app.io.ArchiveReader;
import app.io.SingleFileArchiveReader;
import app.io.SplitArchiveReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import app.model.ArchiveEntry;
import app.model.ArchiveSource;

public class ArchiveReaderFactory {
    public static void restoreFileAttributes(ArchiveEntry archiveEntry, File file) {
        try {
            Path path = file.toPath();
            ArchiveFileUtils.applyAttributes(path, archiveEntry.getAttributes());
            ArchiveFileUtils.setPathModifiedTime(path, archiveEntry.getLastModified());
        } catch (NoSuchMethodError e) {
            ArchiveFileUtils.setFileModifiedTime(file, archiveEntry.getLastModified());
        }
    }

    public static ArchiveReader createArchiveReader(ArchiveSource archiveSource) throws IOException {
        // Names ending ".zip.001" get SingleFileArchiveReader. All others get SplitArchiveReader
        // with the listed parts and the configured buffer size.
        if (archiveSource.getFile().getName().endsWith(".zip.001")) {
            return new SingleFileArchiveReader(archiveSource.getFile());
        }
        return new SplitArchiveReader(archiveSource.getFile(), archiveSource.getParts(), archiveSource.getConfig().getBufferSize());
    }
}
