/*
 * Checks the static asset helpers of ComplexAndroidUtilities against fixture files: a.txt holding
 * "a\n" under data, b.txt under data/sub, and top.json at the top level. setUp prepares only an
 * activity, and each test then calls the helpers directly.
 */
package com.dordeza.warhammer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reads the StreamingAssets packed from src/test/assets. */
@RunWith(RobolectricTestRunner.class)
public class ComplexAndroidUtilitiesTest {

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadGivesTheBytesOrNullWhenMissing() {
        // The bytes are compared exactly, so the fixture's trailing newline is part of the
        // expected content. A missing path is expected to give null rather than throw.
        assertArrayEquals("a\n".getBytes(StandardCharsets.UTF_8),
                ComplexAndroidUtilities.loadFileContentFromAssetBundle("data/a.txt"));
        assertNull(ComplexAndroidUtilities.loadFileContentFromAssetBundle("data/missing.txt"));
    }

    @Test
    public void existsTellsPresentFromMissing() {
        assertTrue(ComplexAndroidUtilities.fileExistsInStreamingAssets("top.json"));
        assertTrue(ComplexAndroidUtilities.fileExistsInStreamingAssets("data/a.txt"));
        assertFalse(ComplexAndroidUtilities.fileExistsInStreamingAssets("data/missing.txt"));
    }

    @Test
    public void listsTheFolderAndEverythingRecursively() {
        // The folder listing is expected to give names relative to the folder ("a.txt"). The full
        // listing gives paths from the root and descends into subfolders ("data/sub/b.txt").
        assertTrue(Arrays.asList(ComplexAndroidUtilities.getAllFilesInStreamingAssetsDirectory("data"))
                .contains("a.txt"));
        assertTrue(Arrays.asList(ComplexAndroidUtilities.getAllFilesInStreamingAssets()).contains("data/sub/b.txt"));
    }
}
