package com.ixrovik.presencepro.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Files are uploaded in 256 KiB chunks. */
@RunWith(RobolectricTestRunner.class)
public class FileChunkerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFileIsReadInChunksOfAQuarterMegabyte() throws Exception {
        byte[] content = new byte[600 * 1024];
        new Random(7).nextBytes(content);
        File file = folder.newFile("video.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();

        FileChunker chunker = new FileChunker(file.getPath());
        assertEquals(3, chunker.getChunkCount());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        int[] sizes = new int[3];
        for (int i = 0; i < 3; i++) {
            byte[] chunk = chunker.readBytes2();
            sizes[i] = chunk.length;
            read.write(chunk);
        }
        assertArrayEquals(new int[]{256 * 1024, 256 * 1024, 88 * 1024}, sizes);
        assertArrayEquals(content, read.toByteArray());
        assertTrue(chunker.isLastChunk());
    }
}
