/*
 * Shows saved device groups and ungrouped devices in a three-column grid whose items can be
 * dragged to reorder them. init() loads the groups first and then the ungrouped devices, tags each
 * with a view type and hands the list to a draggable multi-type adapter. Group cells hold a nested
 * adapter with one light icon per member, and device cells show a name and an icon that depends on
 * the Bluetooth connection state. The expand checkbox switches between a top panel with at most
 * six cells and a full list without the panel.
 */
package com.evlezo.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.db.DAO;
import com.evlezo.db.DeviceGroup;
import com.evlezo.db.DeviceInfo;
import com.evlezo.db.DeviceWrapper;

import java.util.ArrayList;
import java.util.List;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.delegate.ArrayAdapter;
import evdenix.me.base.delegate.MultiItem;
import evdenix.me.base.delegate.MultiItemDraggableAdapter;

@EActivity(R.layout.activity_devices)
public class DevicesActivity extends BaseActivity {

    @ViewById View panelTop;
    @ViewById ImageView imvSearch;
    @ViewById Button btnSearch;
    @ViewById CheckBox cbxExpand;
    @ViewById RecyclerView rcvContent;
    @ViewById ImageButton imbActionLeft;

    /**
     * View-type tags that pick the cell layout registered in CustomAdapter's constructor.
     */
    private final int TYPE_GROUP = 1;
    private final int TYPE_ITEM = 2;

    private CustomAdapter adapter;
    private BluetoothHelper btHelper;

    /**
     * Runs once views are bound; adapter must be set here before the expand checkbox's handler,
     * which calls adapter.setLimitCount, is used.
     */
    @AfterViews
    void init(){
        btHelper = AppApplication.getBtHelper(context);
        rcvContent.setLayoutManager(new GridLayoutManager(getContext(), 3));
        List<MultiItem> items = new ArrayList<>();
        // Groups are added before ungrouped devices, so groups always occupy the first grid
        // positions.
        for(DeviceGroup deviceGroup : DAO.queryAllGroup())
            items.add(new MultiItem(TYPE_GROUP, deviceGroup));
        for(DeviceInfo deviceInfo : DAO.queryAllDeviceNotGrouped())
            items.add(new MultiItem(TYPE_ITEM, deviceInfo));
        adapter = new CustomAdapter(items);
        // The touch helper is attached to the RecyclerView and then passed to enableDragItem, so
        // long-press drag starts through the same helper.
        ItemDragAndSwipeCallback dragCallback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(dragCallback);
        helper.attachToRecyclerView(rcvContent);
        rcvContent.setAdapter(adapter);
        adapter.enableDragItem(helper);
        adapter.setOnItemDragListener(dragListener);
    }

    @Click
    void btnSearchClicked(){
        SearchActivity2_.intent(getContext()).start();
    }

    @Click
    void imbActionLeftClicked(){finish();}

    @CheckedChange
    void cbxExpand(CompoundButton buttonView, boolean isChecked){
        // Checked hides the top panel and lifts the six-cell limit; unchecked shows the panel and
        // restores the limit.
        panelTop.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        adapter.setLimitCount(!isChecked);
    }

    private class CustomAdapter extends MultiItemDraggableAdapter<MultiItem, BaseViewHolder> {
        /**
         * Starts limited, matching an initially unchecked expand checkbox.
         */
        boolean limitCount = true;
        public CustomAdapter(List<MultiItem> items) {
            super(items);
            addItemType(TYPE_GROUP, R.layout.listitem_device_group);
            addItemType(TYPE_ITEM, R.layout.listitem_search_light);
        }

        public void setLimitCount(boolean limit){
            limitCount = limit;
            // A full refresh is needed because getItemCount changes when the limit is toggled.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount(){
            int superCount = super.getItemCount();
            // With 10 items and the limit on, only 6 cells, two rows of three, are reported; with
            // 4 items all 4 are shown.
            if(limitCount && superCount > 6)
                return 6;
            return superCount;
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItem item) {
            if(item.getItemType() == TYPE_GROUP){
                DeviceGroup group = (DeviceGroup) item.getData();
                // The member list is queried again on every bind, so group contents show the
                // current database state each time the cell is redrawn.
                FolderAdapter folderAdapter = new FolderAdapter(DevicesActivity.this.getContext(), DAO.queryDevicesByGroup(group.getId()));
                helper.setAdapter(R.id.grvLights, folderAdapter).setText(R.id.txvName, group.getName());
            } else if(item.getItemType() == TYPE_ITEM){
                DeviceInfo deviceInfo = (DeviceInfo) item.getData();
                // The icon reflects the connection state at bind time and does not update until
                // the cell is bound again.
                int iconId = btHelper.isConnected(deviceInfo.getAddress()) ? R.drawable.ic_device_light_on : R.drawable.ic_device_light_off;
                helper.setText(R.id.txvName, new DeviceWrapper(false, deviceInfo.getAddress(), null, deviceInfo).getDisplayName())
                        .setImageResource(R.id.imvLight, iconId);
            }
        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        }
    }

    private class FolderAdapter extends ArrayAdapter<DeviceInfo> {

        public FolderAdapter(Context context, List<DeviceInfo> data) {
            super(context, data);
        }

        @Override
        public View createView(DeviceInfo data, View convertView, ViewGroup ownerView) {
            // Reuses the recycled cell when one is given; the cast below needs the inflated
            // layout's root to be an ImageView.
            if(convertView == null)
                convertView = getInflater().inflate(R.layout.listitem_device_light_inner, ownerView, false);
            int iconId = btHelper.isConnected(data.getAddress()) ? R.drawable.ic_device_light_inner_on : R.drawable.ic_device_light_inner_off;
            ((ImageView)convertView).setImageResource(iconId);
            return convertView;
        }
    }

    private OnItemDragListener dragListener = new OnItemDragListener() {
        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            // Reports the final adapter position once a drag ends.
            toast("移动到了位置:" + pos);
        }
    };
}
