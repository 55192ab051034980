/*
 * Checks the devices screen's list built from stored records: one group holding one lamp, and two
 * ungrouped lamps, one of them the connected test lamp. The group cell comes first, with its lamps
 * in a grid, followed by each ungrouped lamp with its name and an on or off icon. The helpers read
 * a cell's txvName text and the resource id behind its imvLight drawable.
 */
package com.evlezo.view;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlezo.Lamp;
import com.evlezo.db.DeviceGroup;
import com.evlezo.db.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.evdenix.medionled.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevicesScreenTest {

    @Test
    public void showsGroupsWithTheirLampsThenUngroupedLampsByConnection() throws Exception {
        DeviceGroup group = new DeviceGroup();
        group.setName("Living room");
        group.save();
        DeviceInfo shelf = new DeviceInfo("AA:BB:CC:DD:EE:21", "Shelf", Lamp.NAME);
        shelf.setGroupId(group.getId());
        shelf.save();
        new DeviceInfo(Lamp.MAC, "Desk", Lamp.NAME).save();
        // stored while connected: the lamp's own name only
        new DeviceInfo("AA:BB:CC:DD:EE:22", null, Lamp.NAME).save();
        Lamp.connected();

        DevicesActivity_ act = Robolectric.buildActivity(DevicesActivity_.class,
                DevicesActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = (RecyclerView) act.findViewById(R.id.rcvContent);
        // Three cells: the group, then the two ungrouped lamps; the shelf lamp shows only inside
        // the group's grid.
        assertEquals(3, rv.getAdapter().getItemCount());

        View groupCell = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Living room", text(groupCell));
        assertEquals(1, ((GridView) groupCell.findViewById(R.id.grvLights)).getAdapter().getCount());
        // The connected lamp, named by the user, comes first among the ungrouped lamps and shows
        // the lit icon.
        assertEquals("Desk", text(rv.findViewHolderForAdapterPosition(1).itemView));
        assertEquals(R.drawable.ic_device_light_on, icon(rv.findViewHolderForAdapterPosition(1).itemView));
        // With no user name, the stored lamp name is shown in its short form, with the unlit icon
        // since this lamp is not connected.
        assertEquals("LED Bulb", text(rv.findViewHolderForAdapterPosition(2).itemView));
        assertEquals(R.drawable.ic_device_light_off, icon(rv.findViewHolderForAdapterPosition(2).itemView));
    }

    private static String text(View cell) {
        return ((TextView) cell.findViewById(R.id.txvName)).getText().toString();
    }

    private static int icon(View cell) {
        // The drawable's shadow gives the resource id it was created from, which tells the icon
        // apart.
        return shadowOf(((ImageView) cell.findViewById(R.id.imvLight)).getDrawable()).getCreatedFromResId();
    }
}
