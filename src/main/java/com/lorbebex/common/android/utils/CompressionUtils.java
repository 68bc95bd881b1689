/*
 * Extracts one named entry from a ZIP stream or decompresses a whole XZ stream into a destination
 * file, and builds ZIP archives from files on disk. unpackCompressedEntry picks the format from
 * the input filename's suffix and hands the stream to the matching unpacker, which closes it when
 * done. The unpackers report expected outcomes through OperationResult but let exceptions
 * propagate. createZipArchive catches every exception, logs it and returns FATAL_ERROR.
 */
package com.lorbebex.common.android.utils;

import com.solveren.common.crashlogging.CrashLogger;
import com.lorbebex.common.android.file.FileAccess;
import com.lorbebex.common.android.file.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.tukaani.xz.XZInputStream;

public class CompressionUtils {

    /**
     * XZInputStream reads its memory limit in KiB, so this allows 32 MiB; a stream needing more
     * fails with an IOException.
     */
    private static final int XZ_MAXIMUM_RAM_USAGE = 32768;

    public static CompressionType getCompressTypeForFile(String filename) {
        for (CompressionType type : CompressionType.values()) {
            // The match is case-sensitive and the first match wins, so "data.zip" gives ZIP while
            // "data.ZIP" or "data.tar" give null.
            if (filename.endsWith(type.extension)) {
                return type;
            }
        }

        return null;
    }

    public static OperationResult unpackCompressedEntry(String inputFilename, InputStream sourceInputStream, File destinationFile,
                                                        String filenameToExtract) throws IOException {

        // filenameToExtract is used only for ZIP; an XZ stream is unpacked whole.
        CompressionUtils.CompressionType compressionType = getCompressTypeForFile(inputFilename);
        OperationResult result;

        if (compressionType == CompressionUtils.CompressionType.ZIP) {
            result = unpackZipEntry(sourceInputStream, destinationFile, filenameToExtract);
        } else if (compressionType == CompressionUtils.CompressionType.XZ) {
            result = unpackXzStream(sourceInputStream, destinationFile);
        } else {
            result = OperationResult.COMPRESSION_TYPE_NOT_SUPPORTED;
        }
        return result;
    }

    public static OperationResult unpackZipEntry(InputStream sourceInputStream, File destinationFile, String filename) throws IOException {
        // Free space is read once, before scanning, and later compared with the entry's
        // uncompressed size.
        long availableSpaceInBytes = FileAccess.getAvailableBytesForPath(destinationFile.getAbsolutePath());
        boolean entryFound = false;

        // Closing the ZipInputStream also closes this buffer and the caller's stream. The finally
        // block closes them also when an exception is thrown part-way.
        BufferedInputStream buffer = new BufferedInputStream(sourceInputStream);
        ZipInputStream zip = new ZipInputStream(buffer);
        ZipEntry entry;

        try {
            // The scan goes on after a match, so a later entry with the same name is also passed
            // to copyChannelToFile.
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().equals(filename)) {
                    entryFound = true;

                    // ZipEntry reports -1 when the size is unknown, and such an entry is rejected
                    // before anything is written.
                    if (entry.getSize() < 0) {
                        zip.close();
                        throw new IllegalStateException("Zip entry seems to be invalid, zero size.");
                    }

                    long spaceRequired = entry.getSize();
                    if (availableSpaceInBytes < spaceRequired) {
                        zip.close();
                        return OperationResult.NOT_ENOUGH_SPACE;
                    }

                    FileUtils.copyChannelToFile(Channels.newChannel(new BufferedInputStream(zip)), destinationFile, entry.getSize(), entry.getTime());
                }

                zip.closeEntry();
            }
        } finally {
            zip.close();
            buffer.close();
        }

        // An archive without the name, including an empty one, gives ENTRY_NOT_FOUND.
        return !entryFound ? OperationResult.ENTRY_NOT_FOUND : OperationResult.SUCCESS;
    }

    public static OperationResult unpackXzStream(InputStream sourceInputStream, File destinationFile) throws IOException {
        InputStream bufferStream = FileUtils.bufferStream(sourceInputStream);
        // Stays null if the XZInputStream constructor throws on a bad header, so the finally block
        // then closes only the buffered stream.
        XZInputStream decompressStream = null;

        try {
            decompressStream = new XZInputStream(bufferStream, XZ_MAXIMUM_RAM_USAGE);

            FileUtils.copyStreamToFile(decompressStream, destinationFile);
        } finally {
            if (decompressStream != null) {
                decompressStream.close();
            }
            bufferStream.close();
        }

        return OperationResult.SUCCESS;
    }

    public static OperationResult createZipArchive(List<File> filesToArchive, File destinationFile) {
        // Files are stored under their base names. Two files named a.txt in different folders
        // therefore give a duplicate entry name, which ZipOutputStream rejects with a ZipException
        // that createZipArchive turns into FATAL_ERROR.
        Map<File, String> toArchive = new HashMap<>(filesToArchive.size());
        for (File file : filesToArchive) {
            toArchive.put(file, file.getName());
        }
        return createZipArchive(toArchive, destinationFile);
    }

    public static OperationResult createZipArchive(Map<File, String> filesToArchive, File destinationFile) {
        try {
            createZipArchiveInternal(filesToArchive, destinationFile);

            return OperationResult.SUCCESS;
        } catch (Exception e) {
            CrashLogger.logException(e);
            return OperationResult.FATAL_ERROR;
        }
    }

    private static void createZipArchiveInternal(Map<File, String> filesToArchive, File destinationFile) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);
        BufferedOutputStream buffer = new BufferedOutputStream(fileOutputStream);
        ZipOutputStream zipStream = new ZipOutputStream(buffer);
        // With DEFLATED, ZipOutputStream works out sizes and CRCs itself, so each ZipEntry needs
        // only its name.
        zipStream.setMethod(ZipOutputStream.DEFLATED);

        try {
            // Entries follow the map's iteration order; the list overload passes a HashMap, so the
            // archive's order is not the list's.
            for (Map.Entry<File, String> toArchiveEntry : filesToArchive.entrySet()) {
                ZipEntry archiveEntry = new ZipEntry(toArchiveEntry.getValue());
                zipStream.putNextEntry(archiveEntry);
                FileUtils.copyFileToStream(toArchiveEntry.getKey(), zipStream, false);
                zipStream.closeEntry();
            }
            // finish writes the central directory, and the close in the finally block also closes
            // the buffer and file stream.
            zipStream.finish();
        } finally {
            zipStream.close();
        }
    }

    public enum OperationResult {
        SUCCESS,
        COMPRESSION_TYPE_NOT_SUPPORTED,
        NOT_ENOUGH_SPACE,
        ENTRY_NOT_FOUND,
        FATAL_ERROR
    }

    public enum CompressionType {
        ZIP(".zip"),
        XZ(".xz");

        public String getExtension() {
            return extension;
        }

        private String extension;

        CompressionType(String extension) {
            this.extension = extension;
        }
    }
}
