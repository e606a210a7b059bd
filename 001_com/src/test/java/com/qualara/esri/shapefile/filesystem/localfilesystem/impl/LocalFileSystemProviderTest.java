/*
 * Exercises LocalFileSystemProvider on a fresh temporary folder for each test: creating,
 * appending, ranged reads, copy, move, rename, listing and delete, then the error codes for bad
 * offsets, an existing file, copying a folder into its own subfolder and deleting a missing path.
 */
package com.qualara.esri.shapefile.filesystem.localfilesystem.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualara.esri.i18n.Messages;
import com.qualara.esri.shapefile.filesystem.FsInputStream;
import com.qualara.esri.shapefile.filesystem.FsOutputStream;
import com.qualara.esri.shapefile.filesystem.exception.FileSystemException;
import com.qualara.utilities.i18n.LocMsgId;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;

import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalFileSystemProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final LocalFileSystemProvider fs = new LocalFileSystemProvider();

    /**
     * Builds an absolute path under the test's temporary folder.
     */
    private Path path(String relative) {
        return new Path(tmp.getRoot().getPath()).concat(new Path(relative));
    }

    private String read(Path p) {
        return IOUtils.stringify(fs.readFile(p));
    }

    @Test
    public void readsRangesAndCopiesMovesRenamesAndDeletes() throws Exception {
        // Folder a does not exist yet, so creating a/data.txt must create it too; false is the
        // flag under which an existing file is refused, as the second test shows.
        FsOutputStream out = fs.createFile(path("a/data.txt"), false);
        out.write("abcdefgh".getBytes(StandardCharsets.US_ASCII));
        out.close();
        fs.appendToFile(IOUtils.stringToInputStream("ij"), path("a/data.txt"));

        // Offset 2 and length 3 in abcdefghij give c, d and e.
        assertEquals("cde", IOUtils.stringify(fs.readFile(path("a/data.txt"), 2, 3)));
        // The same range read byte by byte, so read() must return -1 at the end of the range, not
        // at the end of the file.
        FsInputStream in = fs.readFile(path("a/data.txt"), 2, 3);
        StringBuilder bytes = new StringBuilder();
        for (int b = in.read(); b != -1; b = in.read()) {
            bytes.append((char) b);
        }
        in.close();
        assertEquals("cde", bytes.toString());

        // Copies folder a with its file into a new folder b.
        fs.copy(path("a"), path("b"), false);
        assertEquals("abcdefghij", read(path("b/data.txt")));
        // Moving out of b leaves b empty and gives a a second file.
        assertTrue(fs.move(path("b/data.txt"), path("a/moved.txt"), false));
        assertFalse(fs.exists(path("b/data.txt")));
        assertTrue(fs.rename(path("a/moved.txt"), "renamed.txt", false));
        assertEquals("abcdefghij", read(path("a/renamed.txt")));
        // Folder a now holds data.txt and renamed.txt.
        assertEquals(2, fs.readFolder(path("a")).size());

        // Deleting a folder that still has contents is expected to return an empty collection and
        // remove it.
        assertTrue(fs.delete(path("a")).isEmpty());
        assertFalse(fs.exists(path("a")));
    }

    /**
     * Passes only if call throws FileSystemException with the expected code; any other exception
     * escapes and fails the test.
     */
    private static void assertFails(LocMsgId expected, Runnable call) {
        try {
            call.run();
            fail();
        } catch (FileSystemException e) {
            assertEquals(expected.getCode(), e.getError().getCode());
        }
    }

    @Test
    public void refusesBadOffsetsOverwritesAndCopiesIntoItself() throws Exception {
        fs.createFile(IOUtils.stringToInputStream("xyz"), path("d/f.txt"), false);
        // Offset 3 and length 1 on a three-byte file ask for a byte past the end.
        assertFails(Messages.FILESYSTEM_INVALID_OFFSETS, () -> fs.readFile(path("d/f.txt"), 3, 1));
        assertFails(Messages.FILESYSTEM_FILE_ALREADY_EXISTS,
                () -> fs.createFile(IOUtils.stringToInputStream("new"), path("d/f.txt"), false));
        fs.createFolder(path("d/sub"), false);
        // Copying d into d/sub is refused even with the flag set to true.
        assertFails(Messages.FILESYSTEM_CANNOT_COPY_MOVE_DIRECTORY_TO_ITS_SUBDIRECTORY, () -> fs.copy(path("d"), path("d/sub"), true));
        assertFails(Messages.FILESYSTEM_OBJECT_NOT_FOUND, () -> fs.delete(path("nothing")));
        // After all the refused calls the content is still xyz, so the failed create did not
        // overwrite the file.
        assertEquals("xyz", read(path("d/f.txt")));
    }
}
