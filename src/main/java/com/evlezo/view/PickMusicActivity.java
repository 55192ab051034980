package com.evlezo.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.player.MusicInfo;
import evdenix.me.player.MusicLoader;

/**
 * Picks the alarm's music: the default alarm tone, silence, or a local song. A tap returns the
 * MusicInfo under the extra "music info" with RESULT_OK.
 */
@EActivity(R.layout.activity_pick_music)
public class PickMusicActivity extends BaseActivity {

    /**
     * Must match the extra name AlarmManageActivity reads the result from.
     */
    public static final String EXTRA_MUSIC_INFO = "music info";

    @ViewById
    Toolbar barTitle;

    @ViewById
    ImageButton imbActionLeft;

    @ViewById
    TextView txvTitle;

    @ViewById
    RecyclerView rcvContent;

    private MusicAdapter adapter;

    @AfterViews
    void init() {
        // Both fixed entries have id 0; AlarmReceiver tells them apart by title.
        List<MusicInfo> items = new ArrayList<>();
        items.add(new MusicInfo(0, getString(R.string.AlarmMusicDefault)));
        items.add(new MusicInfo(0, getString(R.string.AlarmMusicSilent)));
        // Local songs need storage access; without it only the two fixed entries are offered.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            items.addAll(MusicLoader.getInstance(getContentResolver()).getMusicList());
        }
        adapter = new MusicAdapter(R.layout.listitem_local_music, items);
        rcvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        rcvContent.setAdapter(adapter);
        rcvContent.addOnItemTouchListener(itemClickListener);
    }

    @Click
    void imbActionLeftClicked() {
        finish();
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_MUSIC_INFO, PickMusicActivity.this.adapter.getItem(position)));
            finish();
        }
    };

    private class MusicAdapter extends BaseQuickAdapter<MusicInfo, BaseViewHolder> {

        public MusicAdapter(int layoutResId, List<MusicInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MusicInfo item) {
            // Only songs have a length; the fixed entries (id 0) leave it blank.
            helper.setText(R.id.txvTitle, item.getTitle())
                    .setText(R.id.txvTime, item.getId() == 0 ? "" : ContentUtil.getMediaFileTimeLength(item.getDuration()));
        }
    }

}
