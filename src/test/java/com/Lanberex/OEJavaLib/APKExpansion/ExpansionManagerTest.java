/*
 * These tests drive the expansion-file code through the engine's native-facing calls. With no
 * files in the obb folder, the main file is reported missing and needed. After main and patch zips
 * for version 1 are written and the app restarts, both files are found at those paths, their
 * entries load as sounds, and a name present in both files is read from the patch. A separate test
 * shows a download stopping at a refused licence check without writing anything.
 */
package com.Lanberex.OEJavaLib.APKExpansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.Sentinel3.AppTestBase;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class ExpansionManagerTest extends AppTestBase {

    /** Shared storage (obb folder), new per test: the host keeps old files. */
    @Before
    public void mountSharedStorage() {
        ShadowEnvironment.addExternalDir("sdcard" + System.nanoTime());
    }

    /** Stored entries: name, text, ... */
    private static File writeZip(String fileName, String... entries) throws Exception {
        // Written straight into the app's obb folder, which is where the restarted engine looks.
        File file = new File(app().getObbDir(), fileName);
        try (ZipArchiveOutputStream zip = new ZipArchiveOutputStream(file)) {
            // Stored uncompressed, so each entry's bytes lie unchanged in the file and can be
            // reached through a descriptor with an offset and length.
            zip.setMethod(ZipEntry.STORED);
            // Arguments come in name/text pairs; an odd count would throw on entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                zip.putArchiveEntry(new ZipArchiveEntry(entries[i]));
                zip.write(entries[i + 1].getBytes());
                zip.closeArchiveEntry();
            }
        }
        return file;
    }

    @Test
    public void filesOfThePackageVersionAreFoundAndTheirEntriesLoadAsSounds() throws Exception {
        assertFalse(engine().OnExpansionDoesFileExist(true));
        assertTrue(engine().OnExpansionIsFileNeeded());

        File main = writeZip("main.1.com.Lanberex.Sentinel3.obb", "main.ogg", "main", "both.ogg", "main");
        File patch = writeZip("patch.1.com.Lanberex.Sentinel3.obb", "both.ogg", "patch");
        // Restarting the app is what makes the engine scan the folder again.
        app().onTerminate();
        app().onCreate();

        assertTrue(engine().OnExpansionDoesFileExist(true) && engine().OnExpansionDoesFileExist(false));
        assertFalse(engine().OnExpansionIsFileNeeded());
        ExpansionManager manager = OEJavaEngine.mExpansionManager;
        assertEquals(main + " " + patch, manager.GetMainFilePath() + " " + manager.GetPatchFilePath());

        assertTrue(engine().OnCreateSound("main.ogg") >= 0);
        // A name found in neither file answers -1, the sound manager's invalid index.
        assertEquals(-1, engine().OnCreateSound("missing.ogg"));
        // both.ogg holds "main" in the main file and "patch" in the patch file, so reading "patch"
        // shows the patch taking precedence.
        try (InputStream in = manager.GetExpansionFileDescriptor("both.ogg").createInputStream()) {
            assertEquals("patch", new String(in.readAllBytes()));
        }
    }

    @Test
    public void downloadStopsAtTheRefusedLicenceCheck() throws Exception {
        engine().OnExpansionStartDownload(true);
        // The state is already checking the licence when the start call returns, before the looper
        // has run.
        assertEquals(ExpansionManager.ExpansionState.EXPANSION_CHECKING_LICENSE.ordinal(), engine().OnExpansionGetState());

        // With no licensing service bound, the check is refused and the download ends as failed.
        waitUntil(() -> engine().OnExpansionGetState() == ExpansionManager.ExpansionState.EXPANSION_FAILED.ordinal());
        assertEquals(0, engine().OnExpansionGetPercentage());
        String[] files = app().getObbDir().list();
        // list() answers null when the folder does not exist, which counts as zero files.
        assertEquals(0, files == null ? 0 : files.length);
    }
}
