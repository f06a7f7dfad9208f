/*
 * Builds a small zip in a JUnit temporary folder and unzips it into a destination that already
 * holds one of its files. It checks three outcomes of ZipUtils.unzip: a nested entry is written
 * with its folder created, an existing file keeps its content, and an entry whose name climbs out
 * with "../" is not written beside the destination. The temporary folder is removed after each
 * test.
 */
package com.cn21.android.news.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipWritesOnlyNewEntriesInsideTheDestination() throws Exception {
        File zip = tmp.newFile("bundle.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        put(out, "html/index.html", "<html/>");
        put(out, "kept.txt", "from zip");
        put(out, "../escaped.txt", "outside");
        // Closing the stream writes the zip's central directory, so unzip reads a complete file.
        out.close();

        File dest = tmp.newFolder("dest");
        Files.write(new File(dest, "kept.txt").toPath(), "already here".getBytes(StandardCharsets.UTF_8));

        ZipUtils.unzip(zip, dest.getAbsolutePath());

        assertEquals("<html/>", read(new File(dest, "html/index.html")));
        assertEquals("already here", read(new File(dest, "kept.txt")));
        // dest's parent is where "../escaped.txt" would resolve if the entry were written.
        assertFalse(new File(dest.getParentFile(), "escaped.txt").exists());
    }

    /**
     * Writes one entry as UTF-8 bytes; closeEntry finishes that entry's data.
     */
    private static void put(ZipOutputStream out, String name, String content) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
