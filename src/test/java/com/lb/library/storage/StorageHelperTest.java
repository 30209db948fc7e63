/*
 * Checks that StorageHelper.getVolumePaths lists the primary external storage directory first,
 * after pointing Robolectric's shadow environment at a fresh temporary folder.
 */
package com.lb.library.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void primaryVolumeComesFirst() throws Exception {
        File primary = folder.newFolder("primary");
        ShadowEnvironment.setExternalStorageDirectory(primary.toPath());
        Context context = RuntimeEnvironment.getApplication();

        List<String> paths = StorageHelper.getVolumePaths(context);

        // Only the first entry is checked; further volumes may follow it.
        assertEquals(primary.getAbsolutePath(), paths.get(0));
    }
}
