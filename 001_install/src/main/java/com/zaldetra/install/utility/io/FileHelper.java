package com.zaldetra.install.utility.io;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the installer. Text is UTF-8 unless an encoding is named, and lines written end
 * with the platform's line separator.
 */
public class FileHelper
{
    /**
     * Writes each element as one line, replacing the file.
     */
    public static void writeLines(List<String> lines, File file) throws IOException
    {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
        try
        {
            for (String line : lines)
            {
                writer.write(line);
                writer.write(System.lineSeparator());
            }
        }
        finally
        {
            writer.close();
        }
    }

    /**
     * Reads the file's lines.
     *
     * @param encoding the charset name, null for UTF-8
     * @param trim whether each line is trimmed
     * @param skipBytes the number of leading bytes skipped, for example 3 for a UTF-8 byte-order mark
     */
    public static List<String> readLines(File file, String encoding, boolean trim, int skipBytes) throws IOException
    {
        List<String> result = new ArrayList<String>();
        InputStream in = new FileInputStream(file);
        try
        {
            long skipped = 0;
            while (skipped < skipBytes && in.read() != -1)
            {
                skipped++;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding == null ? "UTF-8" : encoding));
            String line;
            while ((line = reader.readLine()) != null)
            {
                result.add(trim ? line.trim() : line);
            }
        }
        finally
        {
            in.close();
        }
        return result;
    }

    /**
     * Reads the UTF-8 file's lines, trimmed when asked.
     */
    public static List<String> readLines(File file, boolean trim) throws IOException
    {
        return readLines(file, null, trim, 0);
    }

    /**
     * Reads the rest of the stream as UTF-8 text. The stream is left open.
     */
    public static String readStreamAsString(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
        {
            bytes.write(buffer, 0, count);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Deletes the file, or the directory with everything in it.
     *
     * @return true when nothing is left at the path
     */
    public static boolean deleteFile(File file)
    {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null)
        {
            for (File child : children)
            {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Copies the file to dest, replacing it.
     */
    public static void copyFile(File src, File dest) throws IOException
    {
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copies the file into the directory under its own name.
     */
    public static void copyFileToDirectory(File src, File dir) throws IOException
    {
        copyFile(src, new File(dir, src.getName()));
    }

    /**
     * Creates the directory with its missing parents.
     */
    public static void createDirectory(File dir) throws IOException
    {
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            throw new IOException("Could not create directory " + dir);
        }
    }

    /**
     * Writes the content as one line, replacing the file.
     */
    public static void writeStringToFile(String content, File file) throws IOException
    {
        write(content, file, false);
    }

    /**
     * Appends one line to the file.
     */
    public static void appendLine(File file, String line) throws IOException
    {
        write(line, file, true);
    }

    private static void write(String line, File file, boolean append) throws IOException
    {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8);
        try
        {
            writer.write(line);
            writer.write(System.lineSeparator());
        }
        finally
        {
            writer.close();
        }
    }
}
