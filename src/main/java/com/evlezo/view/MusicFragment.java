/*
 * Shows the music tab: an image banner, a hidden grid of menu entries, and a pull-to-refresh list
 * of audio files on the device that can be narrowed by a search box. On start,
 * MusicFragmentPermissionsDispatcher checks read access to external storage; once it is held,
 * MusicLoader rescans, and its finish callback runs MusicFilter with the current query, whose
 * result replaces the list adapter's data. Row taps drive the MusicService held by HomeActivity.
 * The service's last track is drawn red, and focusPosition remembers that row so the old and new
 * rows can both be redrawn. The drawer listener is attached only between customizeActionBar and
 * clearActionBar.
 */
package com.evlezo.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evlezo.component.preferences.AppPreferences_;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import evdenix.me.base.component.BaseFragment;
import evdenix.me.base.delegate.AppPtrClassicHeader;
import evdenix.me.base.delegate.ArrayAdapter;
import evdenix.me.base.delegate.RecyclerViewPtrHandler;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.base.utils.LayoutParamsUtil;
import evdenix.me.base.widget.PermissionSettingDialog;
import evdenix.me.player.MusicInfo;
import evdenix.me.player.MusicLoader;
import evdenix.me.player.MusicService;

@EFragment(R.layout.fragment_music)
@RuntimePermissions
public class MusicFragment extends BaseFragment {
    private static final String TAG = "MusicFragment";

    /**
     * Request code handed to the settings dialog in noPermission; resultPerMissionSetting is bound
     * to it and rescans only if read access was granted in the meantime.
     */
    public static final int REQUEST_PERMISSION_SETTING = 99;

    /**
     * ItemsAdapter reads titles and icons by the same position, so both arrays must keep the same
     * length and order.
     */
    private final String[] titles = {"喜马拉雅", "QQ音乐", "虾米音乐", "酷我音乐", "酷狗音乐", "百度音乐"};
    private final int[] icons = {R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher,
            R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher};

    @Pref
    AppPreferences_ appPref;

    @ViewById
    Toolbar barTitle;
    @ViewById
    Banner banImages;

    @ViewById
    ImageButton imbActionLeft;
    @ViewById
    ImageButton imbActionRight;

    @ViewById
    EditText edtSearch;
    @ViewById
    View imvTips;

    @ViewById
    View panelLocalMusic;
    @ViewById
    View panelCloudMusic;

    @ViewById
    RadioGroup rgpMusicType;
    @ViewById
    RadioButton rbnLocalMusic;
    @ViewById
    RadioButton rbnCloudMusic;
    @ViewById
    ViewGroup panelSearch;
    @ViewById
    GridView grvItems;
    @ViewById
    ViewGroup panelSecondary;

    @ViewById
    PtrFrameLayout ptrLocalMusic;
    @ViewById
    RecyclerView rcvLocalMusic;

    // 当前页面所持有的音乐服务实例对象
    private MusicService service;
    private ItemsAdapter adapter;

    // 音乐加载器，负责获取机器上的所有音频文件
    private LocalMusicAdapter musicAdapter;
    private MusicLoader musicLoader;
    private MusicFilter filter;

    @ViewById
    SearchView srvFilter;
    /**
     * Text field inside srvFilter, looked up in init so the close button can clear it.
     */
    SearchView.SearchAutoComplete mSearchSrcTextView;

    // 过滤后的音频列表
    private List<MusicInfo> musicInfoList;

    /**
     * Guards the read of the loader's list in performFiltering, which Filter runs off the main
     * thread.
     */
    private final Object mLock = new Object();

    // 当前选择条目位置(音乐正在播放的位置)
    private int focusPosition = -1;

    /**
     * Swaps the left button's icon to a back arrow while the drawer is open and back to the drawer
     * icon once it closes.
     */
    private DrawerLayout.SimpleDrawerListener listener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            imbActionLeft.setImageResource(R.drawable.ic_action_back2_selector);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            imbActionLeft.setImageResource(R.drawable.ic_action_drawer_selector);
        }
    };

    /**
     * The drawer listener is registered while this tab is shown and removed when it is left.
     */
    @Override
    public void customizeActionBar() {
        ((HomeActivity) getHostActivity()).addDrawerListener(listener);
    }

    /**
     * Removes the same listener instance that customizeActionBar added, so a tab that is not shown
     * no longer changes the shared left button.
     */
    @Override
    public void clearActionBar() {
        ((HomeActivity) getHostActivity()).removeDrawerListener(listener);
    }

    @AfterViews
    void init() {
        HomeActivity mainActivity = (HomeActivity) getHostActivity();
        // The service may already be bound before this view exists; otherwise
        // onConnectMusicService sets it later, and until then row taps are ignored.
        if (mainActivity.isMusicConnected)
            service = mainActivity.musicService;
        rgpMusicType.setOnCheckedChangeListener(tabChangeListener);
        panelSearch.setVisibility(View.GONE);
        grvItems.setVisibility(View.GONE);
        adapter = new ItemsAdapter(getContext(), Arrays.asList(titles));
        grvItems.setAdapter(adapter);
        rcvLocalMusic.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_1px_height_white));
        rcvLocalMusic.addItemDecoration(decoration);
        musicLoader = MusicLoader.getInstance(getContext().getContentResolver());
        filter = new MusicFilter();
        // Starts with the loader's current list; every filter result replaces it, so the adapter
        // holds a filtered copy from then on.
        musicInfoList = musicLoader.getMusicList();
        musicAdapter = new LocalMusicAdapter(R.layout.listitem_local_music, musicInfoList);
        // Shown whenever the list is empty, for example before read access is granted or when no
        // audio was found.
        musicAdapter.setEmptyView(R.layout.empty_local_music, rcvLocalMusic);
        rcvLocalMusic.setAdapter(musicAdapter);
        rcvLocalMusic.addOnItemTouchListener(itemClickListener);
        initBanner();

        AppPtrClassicHeader header = new AppPtrClassicHeader(getContext());
        header.setPullDownTextRes(R.string.app_pull_down)
                .setPullDownToRefreshTextRes(R.string.app_pull_down_to_refresh)
                .setReleaseToRefreshTextRes(R.string.app_release_to_refresh)
                .setRefreshingTextRes(R.string.app_refreshing)
                .setRefreshCompleteTextRes(R.string.app_refresh_complete)
                .setLastUpdateTextRes(R.string.app_last_update)
                .setHoursAgoTextRes(R.string.app_hours_ago)
                .setMinutesAgoTextRes(R.string.app_minutes_ago)
                .setSecondsAgoTextRes(R.string.app_seconds_ago);
        ptrLocalMusic.setHeaderView(header);
        // The header is both the visible header view and a UI handler, which is how it receives
        // pull and refresh state to update its texts.
        ptrLocalMusic.addPtrUIHandler(header);
        ptrLocalMusic.setPtrHandler(ptrHandler);

        mSearchSrcTextView = (SearchView.SearchAutoComplete) srvFilter.findViewById(com.pgyersdk.R.id.search_src_text);
        // Every text change refilters. Returning false keeps SearchView's default handling.
        srvFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter.filter(newText);
                return false;
            }
        });
        // Clears the query text and hides the keyboard.
        srvFilter.findViewById(com.pgyersdk.R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchSrcTextView.setText("");
                hideSoftInput();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from the system settings or another app rechecks the
        // permission and rescans.
        MusicFragmentPermissionsDispatcher.doMusicRefreshWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to the dispatcher, which then calls doMusicRefresh or noPermission.
        MusicFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void initBanner() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Height is half the screen width, for example 1080 px wide gives a 540 px tall 2:1 box,
        // and FIT_XY stretches each image to fill it.
        int height = metrics.widthPixels / 2;
        banImages.setLayoutParams(LayoutParamsUtil.setHeight(banImages.getLayoutParams(), height));
        banImages.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // path is one of the drawable ids passed to setImages below, which is why the int
                // cast holds.
                imageView.setImageResource((int) path);
            }
        }).setImages(Arrays.asList(R.drawable.bg_banner1, R.drawable.bg_banner2, R.drawable.bg_banner3));
        banImages.start();
    }

    @Receiver(actions = "com.evlezo.activity.actions.ACTION_NEW_SONG")
    void receiveNewSong(Intent intent) {
        // Redraws the rows so the red highlight moves to the new current track.
        musicAdapter.notifyDataSetChanged();
    }

    @OnActivityResult(value = REQUEST_PERMISSION_SETTING)
    void resultPerMissionSetting(int resultCode, Intent data) {
        // The result code is not used; the permission state is read again directly.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            doMusicRefresh();
        }
    }

    /**
     * 连接音乐播放服务，绑定音乐播放服务对象
     *
     * @param service 音乐服务对象
     */
    public void onConnectMusicService(MusicService service) {
        // Redraws the list so the highlight appears once a service is available.
        this.service = service;
        if (musicAdapter != null)
            musicAdapter.notifyDataSetChanged();
    }

    @Click
    void imbActionRightClicked() {
        getHostActivity().startActivityForResult(PlayerActivity_.intent(getContext()).get(), HomeActivity.REQUEST_PLAYER);
    }

    @Click
    void imbActionLeftClicked() {
        if (getHostActivity() instanceof HomeActivity) {
            ((HomeActivity) getHostActivity()).showDrawer();
        }
    }

    /**
     * Has the loader rescan the device. The finish callback reapplies the search box's current
     * query, so the refreshed list stays filtered. A failed scan leaves the list as it was.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void doMusicRefresh() {
        musicLoader.doMusicSearch(new MusicLoader.SearchCallback() {
            @Override
            public void onFinish() {
                filter.filter(srvFilter.getQuery());
            }

            @Override
            public void onFail() {

            }
        });
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    void requestSDPermission(final PermissionRequest request) {
        // Rationale dialog: Allow calls request.proceed(), which asks the system for the
        // permission, and Deny calls request.cancel().
        new MaterialDialog.Builder(getContext())
                .theme(Theme.DARK)
                .title(R.string.tips)
                .content(R.string.sdPermissionRequest)
                .positiveText(R.string.allow)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.proceed();
                    }
                })
                .negativeText(R.string.deny)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.cancel();
                    }
                })
                .show();
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    void noPermission() {
        // Once the user picks ignore, this preference stays set and the settings dialog is never
        // shown again.
        if (appPref.ignoreSDPermession().get()) {
            return;
        }
        // The dialog starts the settings screen with REQUEST_PERMISSION_SETTING, so
        // resultPerMissionSetting runs when the user comes back.
        PermissionSettingDialog.build(this, REQUEST_PERMISSION_SETTING)
                .theme(Theme.DARK)
                .content(R.string.sdPermissionNever)
                .neverText(R.string.ignore)
                .onNever(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        appPref.ignoreSDPermession().put(true);
                    }
                }).show();
    }

    @Override
    public float getFragmentIndex() {
        return 2.0f;
    }

    private RadioGroup.OnCheckedChangeListener tabChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // The local panel is visible only while the local radio button is checked.
            panelLocalMusic.setVisibility(checkedId == R.id.rbnLocalMusic ? View.VISIBLE : View.GONE);
        }
    };

    private RecyclerViewPtrHandler ptrHandler = new RecyclerViewPtrHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // The header is released right away instead of waiting for the scan's callback.
            frame.refreshComplete();
            doMusicRefresh();
            super.onRefreshBegin(frame);
        }
    };

    /**
     * Tapping the current track toggles pause and play. Tapping another track switches to it and
     * opens the player. A tap before the service is connected does nothing.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (service == null) return;
            MusicInfo info = musicAdapter.getItem(position);
            boolean needStart = false;
            // Compares references, which works because the filter copies references into new
            // lists, not the MusicInfo objects themselves.
            boolean isCurrent = info == service.getLastMusicInfo();
            if (isCurrent) {
                if (service.isPlaying()) {
                    service.pause();
                } else {
                    service.play(info);
                }
            } else {
                service.skipToMusic(info);
                needStart = true;
            }
            // Redraws the previously highlighted row and the tapped one, for example moving from
            // row 3 to row 5 redraws both.
            adapter.notifyItemChanged(focusPosition);
            focusPosition = position;
            adapter.notifyItemChanged(position);
            // The player opens only when switching tracks; pausing or resuming the current track
            // keeps the user on the list.
            if (needStart) {
                getHostActivity().startActivityForResult(PlayerActivity_.intent(getContext()).get(), HomeActivity.REQUEST_PLAYER);
            }
        }
    };

    private class LocalMusicAdapter extends BaseQuickAdapter<MusicInfo, BaseViewHolder> {
        public LocalMusicAdapter(int layoutResId, List<MusicInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MusicInfo item) {
            // Binding the current track also updates focusPosition, so it follows that row after
            // filtering moves it to a new position.
            boolean isCurrent = service != null && item == service.getLastMusicInfo();
            if (isCurrent) {
                focusPosition = helper.getAdapterPosition();
            }
            StringBuilder builder = new StringBuilder();
            // Adds an artist prefix only when the artist is neither empty nor MediaStore's unknown
            // placeholder, giving "Artist-Title" in one case and "Title" in the other.
            if (!ContentUtil.isEmpty(item.getArtist()) && !MediaStore.UNKNOWN_STRING.equals(item.getArtist())) {
                builder.append(item.getArtist()).append("-");
            }
            builder.append(item.getTitle());
            // The current track is drawn red and all others white.
            helper.setText(R.id.txvTitle, builder.toString())
                    .setTextColor(R.id.txvTitle, isCurrent ? 0xFFFF0000 : 0xFFFFFFFF)
                    .setText(R.id.txvTime, ContentUtil.getMediaFileTimeLength(item.getDuration()));
        }
    }

    private class ItemsAdapter extends ArrayAdapter<String> {

        public ItemsAdapter(Context context, List<String> datas) {
            super(context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // A new row is inflated only when no recycled view is given; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.listitem_home_menu, parent, false);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.imvIcon.setImageResource(icons[position]);
            holder.txvTitle.setText(titles[position]);
            return convertView;
        }

        @Override
        public View createView(String data, View convertView, ViewGroup parent) {
            return null;
        }

        class ItemHolder {
            public ImageView imvIcon;
            public TextView txvTitle;

            public ItemHolder(View view) {
                imvIcon = (ImageView) view.findViewById(R.id.imvIcon);
                txvTitle = (TextView) view.findViewById(R.id.txvTitle);
            }
        }
    }

    /**
     * Case-sensitive substring match on title or artist, leaving out items whose fields are null.
     * A null or empty query returns the whole list.
     */
    protected class MusicFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<MusicInfo>list;
            synchronized (mLock) {
                if (constraint == null || constraint.length() == 0) {
                    // Copies the list so the adapter never holds the loader's own list.
                    list = new ArrayList<MusicInfo>(musicLoader.getMusicList());
                } else {
                    String query = constraint.toString();
                    list = new ArrayList<MusicInfo>();
                    for (MusicInfo item : musicLoader.getMusicList()) {
                        if ((item.getTitle() != null && item.getTitle().contains(query)) ||
                                (item.getArtist() != null && item.getArtist().contains(constraint)))
                            list.add(item);
                    }
                }
            }
            results.values = list;
            results.count = list.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread after performFiltering and swaps in the new list, replacing
            // the adapter's data.
            musicInfoList = (List<MusicInfo>) results.values;
            musicAdapter.setNewData(musicInfoList);
            musicAdapter.notifyDataSetChanged();
        }
    }
}
