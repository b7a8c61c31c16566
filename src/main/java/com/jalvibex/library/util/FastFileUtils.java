/*
 * Provides static helpers for deleting, creating, opening, reading, writing and copying files and
 * directories, and for combining several files into one length-prefixed container. Recursive
 * deletion runs through deleteDirectory, deleteContents and deleteEntry, which call one another
 * for nested directories. isNonCanonical keeps that recursion out of directories reached through a
 * non-canonical path. Copying first tries a native routine and falls back to a checked channel
 * copy. Directory creation reports its outcome through CreateResult instead of throwing.
 */
package com.jalvibex.library.util;

import com.jalvibex.library.Closer;
import com.jalvibex.library.DigitChecks;
import com.jalvibex.library.Logger;
import com.jalvibex.library.StringUtils;

import lombok.SneakyThrows;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Collection of helper methods to use with file system and related types.
 */
public abstract class FastFileUtils {

    /**
     * Outcome of createDirectory and ensureParentDirectory; FileExists means a non-directory still
     * occupies the path.
     */
    @SuppressWarnings("unused")
    public enum CreateResult {
        Success, FileExists, CouldNotCreate
    }

    private static final String logTag = FastFileUtils.class.getSimpleName();

    public static boolean deletePath(String path) {
        // A null or empty path becomes a null File, which deleteFile treats as already deleted and
        // reports as true.
        File fileToDelete = StringUtils.isNullOrEmpty(path) ? null : new File(path);
        return deleteFile(fileToDelete);
    }

    public static void deletePathOrThrow(String path) throws IOException {
        if (!deletePath(path)) {
            throw new IOException("Couldn't delete file [" + path + "]");
        }
    }

    public static boolean pathExists(final String path) {
        return path != null && !path.isEmpty() && (new File(path)).exists();
    }

    public static boolean deleteFile(File file) {
        // A null or missing file counts as success, so deleting twice still returns true.
        if (file != null && file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            // The outcome is judged by whether the file is still present, not by the return value
            // of delete.
            return !file.exists();
        }

        return true;
    }

    private static void deleteEntry(File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            // Existence is read before the delete attempt so that a failure can be reported as
            // FileNotFoundException for a missing entry and as IOException otherwise.
            boolean exists = file.exists();
            if (!file.delete()) {
                if (!exists) {
                    throw new FileNotFoundException("File does not exist: " + file);
                }
                throw new IOException("Unable to delete file: " + file);
            }
        }
    }

    private static boolean isCaseMismatch(final File file) throws IOException {
        // Reports true only for a path that does not exist while its parent still lists an entry
        // equal to the path's canonical form.
        if (file.exists()) {
            return false;
        }
        // a missing file whose canonical form is still listed by its parent
        File canon = file.getCanonicalFile();
        File parent = canon.getParentFile();
        if (parent == null || !parent.exists()) {
            return false;
        }
        FileFilter ff = new FileFilter() {
            @Override
            public boolean accept(File fl) {
                return fl.equals(canon);
            }
        };
        File[] canonMatches = parent.listFiles(ff);
        return canonMatches != null && canonMatches.length > 0;
    }

    public static boolean isNonCanonical(File file) throws IOException {
        if (file == null) {
            throw new NullPointerException("File must not be null");
        }

        final File canon;
        // With no parent component, the file is compared as given; otherwise only the parent is
        // canonicalized and the last name is kept, so a link in the final name stays visible.
        if (file.getParent() == null) {
            canon = file;
        } else {
            File canonDir = file.getParentFile();
            if (canonDir == null) {
                return false;
            }
            canon = new File(canonDir.getCanonicalFile(), file.getName());
        }
        // If canonical and absolute forms differ, for example when the last name is a symbolic
        // link, the path is non-canonical; if they match, the case check decides.
        if (canon.getCanonicalFile().equals(canon.getAbsoluteFile())) {
            return FastFileUtils.isCaseMismatch(file);
        }
        return true;
    }

    @SneakyThrows
    public static FileInputStream openForRead(File file) {
        if (!file.exists()) {
            throw new FileNotFoundException("File '" + file + "' does not exist");
        }
        if (file.isDirectory()) {
            throw new IOException("File '" + file + "' exists but is a directory");
        }
        if (!file.canRead()) {
            throw new IOException("File '" + file + "' cannot be read");
        }
        return new FileInputStream(file);
    }

    public static FileOutputStream openForWrite(File file) throws IOException {
        return openForWrite(file, false);
    }

    private static File[] listFilesOrThrow(File parent) throws IOException {
        // A missing path or a non-directory is rejected as an illegal argument, while a null from
        // listFiles, meaning the listing itself failed, becomes an IOException.
        if (!parent.exists()) {
            throw new IllegalArgumentException(parent + " does not exist");
        }
        if (!parent.isDirectory()) {
            throw new IllegalArgumentException(parent + " is not a directory");
        }

        File[] files = parent.listFiles();
        if (files == null) {
            throw new IOException("Failed to list contents of " + parent);
        }

        return files;
    }

    @SneakyThrows
    public static void deleteContents(File directory) {
        File[] files = listFilesOrThrow(directory);
        // Deletion continues past failed entries, and only the last IOException is rethrown once
        // every entry has been tried.
        IOException exception = null;
        for (File file : files) {
            try {
                deleteEntry(file);
            } catch (IOException ioe) {
                exception = ioe;
            }
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Catches Throwable, so the illegal-argument errors from listFilesOrThrow also turn into
     * false.
     */
    public static boolean deleteContentsQuietly(File directory) {
        try {
            deleteContents(directory);
        } catch (Throwable ignored) {
            return false;
        }

        return true;
    }

    public static boolean createFile(File file, boolean createParent) {
        Objects.requireNonNull(file);
        // An existing file is deleted first; if that fails, for example for a non-empty directory,
        // nothing is created.
        if (file.exists() && !deletePath(file.getPath())) {
            return false;
        }
        try {
            // ensureParentDirectory returns CouldNotCreate for a path with no parent component, so
            // a bare file name with createParent set yields false.
            if (createParent && ensureParentDirectory(file, true) != CreateResult.Success) {
                return false;
            }
            //noinspection ResultOfMethodCallIgnored
            file.createNewFile();
        } catch (IOException e) {
            Logger.error(FastFileUtils.logTag, "createNewFile failed for path [" + file.getPath() + "]", e);
            return false;
        }

        // The return value of createNewFile is ignored, and success is judged by the file existing
        // afterwards.
        return file.exists();
    }

    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }

        // Contents are removed only for a canonical path; for a non-canonical one only the entry
        // itself is deleted, so a linked target's files are left alone.
        if (!isNonCanonical(directory)) {
            deleteContents(directory);
        }
        // A directory whose contents could not be removed fails here, because delete only removes
        // empty directories.
        if (!directory.delete()) {
            String message = "Unable to delete directory " + directory + ".";
            throw new IOException(message);
        }
    }

    public static FileOutputStream openForWrite(String filePath) throws IOException {
        return openForWrite(new File(filePath), false);
    }

    private static void copyFileWithChecks(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        // Checks run in order: nulls and source existence, source not a directory, source and
        // destination not the same canonical file, parent directories created, and an existing
        // destination writable.
        FastFileUtils.validateCopyArgs(srcFile, destFile);

        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }
        if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("Source '" + srcFile + "' and destination '" + destFile + "' are the same");
        }
        File parentFile = destFile.getParentFile();
        if (parentFile != null) {
            // mkdirs returns false when the directory already exists, so isDirectory is checked
            // before treating this as a failure.
            if (!parentFile.mkdirs() && !parentFile.isDirectory()) {
                throw new IOException("Destination '" + parentFile + "' directory cannot be created");
            }
        }
        if (destFile.exists() && !destFile.canWrite()) {
            throw new IOException("Destination '" + destFile + "' exists but is read-only");
        }

        FastFileUtils.copyFileContents(srcFile, destFile, preserveFileDate);
    }

    public static boolean copyFileQuietly(File src, File dest) {
        boolean result;
        try {
            // Throwable is caught, so an unexpected error from the native attempt or the fallback
            // also gives false.
            result = copyFile(src, dest);
        } catch (Throwable ignored) {
            result = false;
        }

        return result;
    }

    public static FileOutputStream openForWrite(File file, boolean append) throws IOException {
        // An existing target must be a writable non-directory; for a missing one, absent parent
        // directories are created before the stream opens.
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }
            if (!file.canWrite()) {
                throw new IOException("File '" + file + "' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            if (parent != null) {
                if (!parent.mkdirs() && !parent.isDirectory()) {
                    throw new IOException("Directory '" + parent + "' could not be created");
                }
            }
        }
        return new FileOutputStream(file, append);
    }

    public static boolean copyFile(File src, File dest) throws IOException {
        boolean result = false;
        try {
            // The native routine reports success with 0; any other code, or UnsatisfiedLinkError
            // when it is not linked, falls through to the Java copy.
            if (FastFileUtils.copyFileFastNative(src.getPath(), dest.getPath()) == 0) {
                result = true;
            }
        } catch (UnsatisfiedLinkError ignored) {
        }

        if (!result) {
            // The fallback either completes or throws, so this method returns true or raises
            // IOException and never returns false.
            FastFileUtils.copyFileWithChecks(src, dest, true);
            result = true;
        }

        return result;
    }

    private static void validateCopyArgs(File srcFile, File destFile) throws FileNotFoundException {
        if (srcFile == null) {
            throw new NullPointerException("Source must not be null");
        }
        if (destFile == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (!srcFile.exists()) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
    }

    private static void copyFileContents(File srcFile, File destFile, boolean preserveDate) throws IOException {
        // The destination is checked only here, so a directory at that path is rejected before any
        // stream opens.
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);

            input = fis.getChannel();
            output = fos.getChannel();
            long size = input.size();
            long pos = 0;
            long count;
            while (pos < size) {
                // transfer in chunks of at most 30 MB
                count = size - pos > 31457280L ? 31457280L : size - pos;
                long bytesTransferred = output.transferFrom(input, pos, count);
                // A transfer of zero bytes stops the loop to avoid spinning; the length check
                // after the streams close then reports the short copy.
                if (bytesTransferred == 0) {
                    break;
                }
                pos += bytesTransferred;
            }
        } finally {
            // Channels and streams are closed before the length comparison, so the destination
            // length reflects all written data.
            Closer.closeQuietly(output, fos, input, fis);
        }

        long srcLen = srcFile.length();
        long dstLen = destFile.length();
        if (srcLen != dstLen) {
            throw new IOException("Failed to copy full contents from '" +
                    srcFile + "' to '" + destFile + "' " + "Expected length: " + srcLen +
                    " Actual: " + dstLen);
        }
        // The modification time is copied only after the length check passes.
        if (preserveDate) {
            //noinspection ResultOfMethodCallIgnored
            destFile.setLastModified(srcFile.lastModified());
        }
    }

    /*
     * Read given bytes count from file
     */
    public static byte[] readBytes(File file, int count) throws IOException {
        // Returns null for a null, missing, non-regular or unreadable file, and also when one read
        // call returns fewer bytes than requested.
        if (file == null || !file.exists() || !file.isFile() || !file.canRead()) {
            return null;
        }

        long length = file.length();
        // The count is clamped to the range 0 to the file length: asking for 100 bytes of a
        // 40-byte file gives 40, and a negative count gives an empty array.
        int bytesToRead = (int) Math.min(length, Math.max(0, count));
        byte[] result = new byte[bytesToRead];

        // An empty file returns an empty array without opening a stream.
        if (length > 0) {
            try (FileInputStream fis = new FileInputStream(file)) {
                if (fis.read(result, 0, bytesToRead) != bytesToRead) {
                    return null;
                }
            }
        }

        return result;
    }

    public static void writeString(File file, CharSequence data, Charset charset, boolean append) throws IOException {
        // A null sequence is passed on as a null string rather than the text "null".
        String fileData = data == null ? null : data.toString();
        FastFileUtils.writeString(file, fileData, charset, append);
    }

    public static void writeString(File file, String data, Charset charset, boolean append) throws IOException {
        // The file is opened even for null data, so a non-append call with null data leaves an
        // empty file.
        try (OutputStream out = FastFileUtils.openForWrite(file, append)) {
            if (data != null) {
                if (charset == null) {
                    // A null charset falls back to the platform default charset.
                    charset = Charset.defaultCharset();
                }
                out.write(data.getBytes(charset));
            }
        }
    }

    public static void writeBytes(File file, byte[] data, boolean append) throws IOException {
        // The whole array is written; a null array fails at data.length.
        writeBytes(file, data, 0, data.length, append);
    }

    public static void writeBytes(File file, byte[] data, int offset, int length, boolean append) throws IOException {
        try (OutputStream out = FastFileUtils.openForWrite(file, append)) {
            out.write(data, offset, length);
        }
    }

    public static String readString(File file, Charset encoding) {
        String result = null;
        if (encoding == null) {
            encoding = Charset.defaultCharset();
        }

        FileInputStream fis = null;
        try {
            // Checked exceptions from openForRead escape unchecked through @SneakyThrows.
            fis = FastFileUtils.openForRead(file);
            result = Closer.readString(fis, encoding);
        } finally {
            Closer.closeQuietly(fis);
        }

        return result;
    }

    public static CreateResult ensureParentDirectory(File file, boolean replaceFiles) {
        String dir = file.getParent();
        if (dir == null) {
            return CreateResult.CouldNotCreate;
        }

        // The parent is created with the same replaceFiles setting, so a plain file in the way may
        // be deleted.
        return FastFileUtils.createDirectory(dir, replaceFiles);
    }

    public static CreateResult createDirectory(String path, boolean replaceFiles) {
        File file = new File(path);
        // An existing directory is success without further work.
        if (file.exists() && file.isDirectory()) {
            return CreateResult.Success;
        }

        // With replaceFiles, a plain file at the path is deleted; if it survives, or replaceFiles
        // is off, the result is FileExists.
        if (replaceFiles && file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        if (file.exists()) {
            return CreateResult.FileExists;
        }

        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        if (!file.exists()) {
            return CreateResult.CouldNotCreate;
        }

        return CreateResult.Success;
    }

    public static boolean concatenateFiles(
            List<String> files,
            String resultBackupFile,
            byte[] serializedExtension
    ) {
        try (FileOutputStream destination = new FileOutputStream(resultBackupFile, false)) {
            // Output layout: the fixed marker bytes, the extension length, the extension bytes if
            // any, then for each existing non-empty source its length followed by its contents, in
            // list order.
            destination.write("BGSCNT".getBytes(StandardCharsets.UTF_8));

            if (serializedExtension != null && serializedExtension.length > 0) {
                destination.write(DigitChecks.toBytes(serializedExtension.length));
                destination.write(serializedExtension);
            } else {
                destination.write(DigitChecks.toBytes(0));
            }

            for (String fileSrc : files) {
                File sourceFile = new File(fileSrc);
                // Missing sources and empty files are skipped silently, so they leave no length
                // entry in the output.
                if (sourceFile.exists()) {
                    long fileLength = sourceFile.length();
                    if (fileLength > 0) {
                        destination.write(DigitChecks.toBytes(fileLength));
                        try (FileInputStream source = new FileInputStream(sourceFile)) {
                            Closer.copy(source, destination);
                        }
                    }
                }
            }

            return true;
        } catch (IOException ioe) {
            Logger.error(FastFileUtils.logTag, "Couldn't combine encrypted intermediate files", ioe);
        }

        return false;
    }

    private static native int copyFileFastNative(String src, String dest);
}
