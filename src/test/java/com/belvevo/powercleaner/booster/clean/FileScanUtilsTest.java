/*
 * Checks FileScanUtils, which finds duplicates in two passes: findDuplicateFiles walks the given
 * roots and returns files that share their size with another, and computeMd5 then tells those
 * candidates apart by content. The other tests bind a CleanFileGroup for display, which pre-checks
 * all copies but the last, and move its clean state between NOT_CLEAN_ALL, CLEAN_TEMP and
 * CLEAN_ALL as rows are checked.
 */
package com.belvevo.powercleaner.booster.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.object.CleanFileGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Grouping (size, then content hash) and selection rules of duplicate groups. */
@RunWith(RobolectricTestRunner.class)
public class FileScanUtilsTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so written files never
     * carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * ASCII bytes make each file's size equal its string length: "same" and "diff" are 4 bytes,
     * "longer" is 6.
     */
    private File write(String path, String content) throws Exception {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("US-ASCII"));
        }
        return file;
    }

    /**
     * Rows are built with size 0 and the group with 100; the bound group below shows row 0
     * carrying 100 afterwards.
     */
    private static CleanFileGroup group(int files) {
        ArrayList<AppScanItem> items = new ArrayList<>();
        for (int i = 0; i < files; i++) {
            items.add(new AppScanItem("f" + i + ".txt", "/sdcard/f" + i + ".txt", 0));
        }
        return new CleanFileGroup(items, 100);
    }

    @Test
    public void candidatesShareASizeAcrossBothRootsAndHashSplitsThem() throws Exception {
        File a = write("one/a.txt", "same");
        File b = write("one/deep/b.txt", "same");
        File c = write("two/c.txt", "diff");
        File lone = write("two/lone.txt", "longer");

        // b sits in a nested folder and c under the second root, so the walk must descend and
        // cover both roots; c is a candidate on size alone and only its hash tells it from a.
        Set<File> found = new HashSet<>(FileScanUtils.findDuplicateFiles(
                new File[]{new File(tmp.getRoot(), "one"), new File(tmp.getRoot(), "two")}));

        assertEquals(3, found.size());
        assertTrue(found.contains(a) && found.contains(b) && found.contains(c));
        assertFalse(found.contains(lone));
        assertEquals(FileScanUtils.computeMd5(a), FileScanUtils.computeMd5(b));
        assertNotEquals(FileScanUtils.computeMd5(a), FileScanUtils.computeMd5(c));
    }

    /** Files of 2 to 4 GB, such as long videos, are hashed by their first 1% as smaller ones are. */
    @Test
    public void hashSplitsLargeFilesOfOtherContent() throws Exception {
        File a = new File(tmp.getRoot(), "a.mp4");
        File b = new File(tmp.getRoot(), "b.mp4");
        try (RandomAccessFile outA = new RandomAccessFile(a, "rw"); RandomAccessFile outB = new RandomAccessFile(b, "rw")) {
            // Both files grow to 3,000,000,000 bytes, past int's 2,147,483,647, and the only byte
            // written is a 1 at the start of b, so the hashes can split only if that start is
            // read.
            outA.setLength(3000000000L);
            outB.setLength(3000000000L);
            outB.write(1);
        }
        assertNotEquals(FileScanUtils.computeMd5(a), FileScanUtils.computeMd5(b));
    }

    @Test
    public void boundGroupKeepsItsLastCopyAndCountsChecks() {
        Context context = RuntimeEnvironment.getApplication();
        // Group index 1 of 4 shows as "2 / 4", counted from one; of its 3 files the first two are
        // checked and the last kept, giving "2 / 3", and each row records its group index as
        // parent position and its own index as position.
        CleanFileGroup group = FileScanUtils.bindFileGroup(context, group(3), 1, 4);

        assertEquals("2 / 4", group.getPositionGroup());
        assertEquals("2 / 3", group.getNumFileDelete());
        assertTrue(group.getAppScans().get(0).isClean());
        assertFalse(group.getAppScans().get(2).isClean());
        assertEquals(1, group.getAppScans().get(2).getParentPosition());
        assertEquals(2, group.getAppScans().get(2).getPosition());
        assertEquals(100, group.getAppScans().get(0).getCleanSize());
    }

    @Test
    public void checkingAndUncheckingMoveTheGroupState() {
        // Counts read as checked over total; none checked is NOT_CLEAN_ALL, some is CLEAN_TEMP,
        // all is CLEAN_ALL, and unchecking walks back through the same states.
        CleanFileGroup group = group(2);
        FileScanUtils.clearAllFileClean(group.getAppScans(), group);
        assertEquals(CleanFileGroup.NOT_CLEAN_ALL, group.getCleanState());
        assertEquals("0 / 2", group.getNumFileDelete());

        FileScanUtils.markFileClean(group.getAppScans(), 0, group);
        assertEquals(CleanFileGroup.CLEAN_TEMP, group.getCleanState());
        assertEquals("1 / 2", group.getNumFileDelete());

        FileScanUtils.markFileClean(group.getAppScans(), 1, group);
        assertEquals(CleanFileGroup.CLEAN_ALL, group.getCleanState());

        FileScanUtils.unmarkFileClean(group.getAppScans(), 0, group);
        assertEquals(CleanFileGroup.CLEAN_TEMP, group.getCleanState());
        assertEquals("1 / 2", group.getNumFileDelete());

        FileScanUtils.unmarkFileClean(group.getAppScans(), 1, group);
        assertEquals(CleanFileGroup.NOT_CLEAN_ALL, group.getCleanState());

        FileScanUtils.selectAllFileClean(group.getAppScans(), group);
        assertEquals(CleanFileGroup.CLEAN_ALL, group.getCleanState());
        assertEquals("2 / 2", group.getNumFileDelete());
        assertTrue(group.getAppScans().get(1).isClean());
    }
}
