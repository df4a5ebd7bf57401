/*
 * Checks GeneralUtils in the app's files directory. GetDeviceID gives the same non-null value on
 * repeat calls, and WriteToFile then ReadFile gives back the same bytes. Empty or null data makes
 * WriteToFile return false.
 */
package com.Lanberex.OEJavaLib.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Lanberex.Sentinel3.AppTestBase;

import java.io.File;

import org.junit.Test;

public class GeneralUtilsTest extends AppTestBase {

    @Test
    public void deviceIdIsStableAndFilesRoundTrip() {
        String id = GeneralUtils.GetDeviceID();
        assertNotNull(id);
        assertEquals(id, GeneralUtils.GetDeviceID());

        String path = new File(app().getFilesDir(), "save.dat").getPath();
        byte[] data = { 1, 2, 3, 4 };
        assertTrue(GeneralUtils.WriteToFile(path, data));
        assertArrayEquals(data, GeneralUtils.ReadFile(path));
    }

    @Test
    public void emptyDataIsRefusedAndMissingFilesReadAsNull() {
        String path = new File(app().getFilesDir(), "empty.dat").getPath();
        assertFalse(GeneralUtils.WriteToFile(path, new byte[0]));
        assertFalse(GeneralUtils.WriteToFile(path, null));
        // The path was never written successfully, so reading it gives null.
        assertNull(GeneralUtils.ReadFile(path));
    }
}
