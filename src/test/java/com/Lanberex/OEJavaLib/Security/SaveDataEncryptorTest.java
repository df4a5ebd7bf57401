/*
 * Checks SaveDataEncryptor against the SharedPreferences file of the same name, "savedata" in mode
 * 0. A saved string loads back, and the stored form does not hold the plain text. A missing key
 * gives the passed default, and any stored value not exactly as the encryptor wrote it loads as
 * null.
 */
package com.Lanberex.OEJavaLib.Security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import com.Lanberex.Sentinel3.AppTestBase;

import org.junit.Test;

public class SaveDataEncryptorTest extends AppTestBase {

    private static SharedPreferences preferences() {
        return app().getSharedPreferences("savedata", 0);
    }

    @Test
    public void savedStringLoadsBackAndIsNotStoredPlain() {
        SaveDataEncryptor save = new SaveDataEncryptor("savedata");
        save.SaveString("progress", "level 7");

        assertEquals("level 7", save.LoadString("progress"));
        assertFalse(preferences().getString("progress", "").contains("level 7"));
        assertEquals("none", save.LoadString("missing", "none"));
    }

    @Test
    public void storedValueChangedByHandLoadsAsNull() {
        SaveDataEncryptor save = new SaveDataEncryptor("savedata");
        save.SaveString("progress", "level 7");
        char[] stored = preferences().getString("progress", null).toCharArray();
        int middle = stored.length / 2;
        // Swaps the middle character for a different one, 'A' or 'B' if it already was 'A', so the
        // value surely changes while keeping its length.
        stored[middle] = stored[middle] == 'A' ? 'B' : 'A';

        preferences().edit().putString("progress", new String(stored)).commit();
        assertNull(save.LoadString("progress"));
        // A plain value written straight to the preferences is refused too.
        preferences().edit().putString("progress", "level 9").commit();
        assertNull(save.LoadString("progress"));
    }
}
