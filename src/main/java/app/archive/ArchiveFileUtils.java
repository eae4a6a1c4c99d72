/*
 * Restores unpacked archive entries' metadata on disk and locates split archive parts.
 * applyAttributes picks the host style from os.name and decodes the external-attribute bytes, as
 * DOS flags from byte 0 or as POSIX bits from bytes 2 and 3. The time setters convert a DOS-format
 * timestamp through zip4j. Write failures are swallowed, so restoring metadata never aborts
 * extraction.
 */
package app.archive;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.DosFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.lingala.zip4j.util.BitUtils;
import net.lingala.zip4j.util.Zip4jUtil;

public class ArchiveFileUtils {
    public static final byte[] UNIX_ATTR_SIGNATURE = new byte[]{0, 0, -92, -127};
    public static final byte[] WINDOWS_ATTR_SIGNATURE = {0, 0, -19, 65};

    /**
     * Adds permission when bit number position of bits is set, where position 0 is the lowest bit.
     */
    public static void addPermissionIfBit(byte bits, int position, Set<PosixFilePermission> set, PosixFilePermission permission) {
        if (BitUtils.isBitSet(bits, position)) {
            set.add(permission);
        }
    }

    public static void applyPosixPermissions(Path path, byte[] attributes) {
        // Both permission bytes zero means the entry carries no POSIX mode, so the file keeps its
        // current permissions; attributes must hold at least four bytes.
        if (!(attributes[2] == 0 && attributes[3] == 0)) {
            try {
                HashSet<PosixFilePermission> permissions = new HashSet<>();
                // Owner read sits alone in bit 0 of byte 3, and the other eight rights fill byte 2
                // from bit 7 down; e.g. byte 3 = 0x01 with byte 2 = 0x24 (bits 5 and 2) yields
                // r--r--r--.
                addPermissionIfBit(attributes[3], 0, permissions, PosixFilePermission.OWNER_READ);
                addPermissionIfBit(attributes[2], 7, permissions, PosixFilePermission.OWNER_WRITE);
                addPermissionIfBit(attributes[2], 6, permissions, PosixFilePermission.OWNER_EXECUTE);
                addPermissionIfBit(attributes[2], 5, permissions, PosixFilePermission.GROUP_READ);
                addPermissionIfBit(attributes[2], 4, permissions, PosixFilePermission.GROUP_WRITE);
                addPermissionIfBit(attributes[2], 3, permissions, PosixFilePermission.GROUP_EXECUTE);
                addPermissionIfBit(attributes[2], 2, permissions, PosixFilePermission.OTHERS_READ);
                addPermissionIfBit(attributes[2], 1, permissions, PosixFilePermission.OTHERS_WRITE);
                addPermissionIfBit(attributes[2], 0, permissions, PosixFilePermission.OTHERS_EXECUTE);
                Files.setPosixFilePermissions(path, permissions);
            } catch (IOException e) {
            }
        }
    }

    public static void applyDosAttributes(Path path, byte[] attributes) {
        if (attributes[0] != 0) {
            // NOFOLLOW_LINKS targets a link itself rather than what it points to; the view is null
            // on file systems without DOS attributes, and then nothing is set.
            DosFileAttributeView dosFileAttributeView = Files.getFileAttributeView(path, DosFileAttributeView.class,
                    LinkOption.NOFOLLOW_LINKS);
            if (dosFileAttributeView != null) {
                try {
                    // Bit 0 is read-only, bit 1 hidden, bit 2 system and bit 5 archive; an
                    // IOException part way leaves the earlier flags applied.
                    dosFileAttributeView.setReadOnly(BitUtils.isBitSet(attributes[0], 0));
                    dosFileAttributeView.setHidden(BitUtils.isBitSet(attributes[0], 1));
                    dosFileAttributeView.setSystem(BitUtils.isBitSet(attributes[0], 2));
                    dosFileAttributeView.setArchive(BitUtils.isBitSet(attributes[0], 5));
                } catch (IOException e) {
                }
            }
        }
    }

    public static File[] listSplitParts(File file) {
        // For data.zip.001 the base is data.zip, so every data.zip.* sibling matches; the path
        // must name a parent directory because getParentFile is dereferenced directly.
        String baseName = stripExtension(file.getName());
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(baseName + ".");
            }
        };
        File[] parts = file.getParentFile().listFiles(filter);
        if (parts == null) {
            return new File[0];
        }
        // Sorting by path keeps parts in numeric order while their suffixes have equal width, such
        // as 001 to 999.
        Arrays.sort(parts);
        return parts;
    }

    public static String stripExtension(String name) {
        int lastDot = name.lastIndexOf(".");
        // Cuts at the last dot: a.b.c gives a.b, a name without a dot is returned as is, and
        // .hidden gives an empty string.
        return lastDot == -1 ? name : name.substring(0, lastDot);
    }

    public static String getExtension(File file) {
        String name = file.getName();
        return !name.contains(".") ? "" : name.substring(name.lastIndexOf(".") + 1);
    }

    /**
     * These checks match substrings of the lowercased os.name property, so an unrecognised name
     * makes all three false.
     */
    public static boolean isMac() {
        return System.getProperty("os.name").toLowerCase().contains("mac");
    }

    public static boolean isLinux() {
        return System.getProperty("os.name").toLowerCase().contains("nux");
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().contains("win");
    }

    /**
     * Null or empty attributes are ignored; Windows is tested first, and hosts matching none of
     * the checks get no attributes at all.
     */
    public static void applyAttributes(Path path, byte[] attributes) {
        if (attributes != null && attributes.length != 0) {
            if (isWindows()) {
                applyDosAttributes(path, attributes);
            } else if (isMac() || isLinux()) {
                applyPosixPermissions(path, attributes);
            }
        }
    }

    public static void setPathModifiedTime(Path path, long time) {
        // Zero or negative times and paths that do not exist are skipped, and any exception from
        // the conversion or the write is swallowed.
        if (time > 0 && Files.exists(path)) {
            try {
                // The packed DOS date and time is turned into epoch milliseconds before wrapping
                // in FileTime.
                Files.setLastModifiedTime(path, FileTime.fromMillis(Zip4jUtil.dosToExtendedEpochTme(time)));
            } catch (Exception e) {
            }
        }
    }

    public static void setFileModifiedTime(File file, long time) {
        file.setLastModified(Zip4jUtil.dosToExtendedEpochTme(time));
    }

    public static boolean isZipSplitFirst(File file) {
        return file.getName().endsWith(".zip.001");
    }
}
