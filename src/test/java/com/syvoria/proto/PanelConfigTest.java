/*
 * Checks that PanelConfig, once initArrays has read resources from an Activity, creates partition
 * 0 on demand with the 24h alarm memory label and access 1, and adds it to its partitions list.
 */
package com.syvoria.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvoria.unica.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelConfigTest {

    @Test
    public void partitionZeroIsCreatedWithTheAlarmMemoryLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanelConfig panel = new PanelConfig();
        // initArrays needs a Context and runs before any partition is created; the label checked
        // below comes from the Activity's resources.
        panel.initArrays(activity);

        PanelConfig.Partition partition = panel.getPartitionFromIndexCreate(0);

        assertEquals(activity.getString(R.string.memAlarm24), partition.desc);
        // Pins the English text as well, so a changed string resource fails here.
        assertEquals("24h alarm memory", partition.desc);
        assertEquals(Integer.valueOf(1), partition.access);
        assertTrue(panel.partitions.contains(partition));
    }
}
