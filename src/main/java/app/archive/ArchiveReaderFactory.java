/*
 * Restores an extracted entry's attributes and modification time, and opens the input stream that
 * spans an archive's split parts, choosing the stream class by the archive file's name.
 */
package app.archive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import net.lingala.zip4j.io.inputstream.NumberedSplitFileInputStream;
import net.lingala.zip4j.io.inputstream.SplitFileInputStream;
import net.lingala.zip4j.io.inputstream.ZipStandardSplitFileInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipModel;

public class ArchiveReaderFactory {
    public static void restoreFileAttributes(FileHeader archiveEntry, File file) {
        try {
            Path path = file.toPath();
            // If a NIO method is absent at run time, the NoSuchMethodError drops to the File-based
            // fallback, which restores only the modification time.
            ArchiveFileUtils.applyAttributes(path, archiveEntry.getExternalFileAttributes());
            ArchiveFileUtils.setPathModifiedTime(path, archiveEntry.getLastModifiedTime());
        } catch (NoSuchMethodError e) {
            ArchiveFileUtils.setFileModifiedTime(file, archiveEntry.getLastModifiedTime());
        }
    }

    public static SplitFileInputStream createArchiveReader(ZipModel archiveSource) throws IOException {
        // Names ending ".zip.001" get NumberedSplitFileInputStream. All others get
        // ZipStandardSplitFileInputStream with the split flag and the number of the last disk.
        if (archiveSource.getZipFile().getName().endsWith(".zip.001")) {
            return new NumberedSplitFileInputStream(archiveSource.getZipFile());
        }
        // The disk number comes from the end-of-central-directory record, so that record must
        // already be read into the model.
        return new ZipStandardSplitFileInputStream(archiveSource.getZipFile(), archiveSource.isSplitArchive(), archiveSource.getEndOfCentralDirectoryRecord().getNumberOfThisDisk());
    }
}
