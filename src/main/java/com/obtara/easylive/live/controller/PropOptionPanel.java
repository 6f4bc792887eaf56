/*
 * Shows a bottom grid dialog of face props for the anchor and applies the chosen one to the
 * publisher. Selecting an item copies its asset folder into storage, copying it again when the
 * folder's MD5 doesn't match the item's label. The folder path is then passed to
 * PublishStudio.setFaceDetectConfig, and the none item passes an empty path. While the linked
 * GiftQueueManager is playing, the path only goes to it through setFallbackText, and a toast is
 * shown. The selection survives the item list being rebuilt on each show().
 */
package com.obtara.easylive.live.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.WindowManager;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.live.R;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.adapter.PropAdapter;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.live.SelectableItem;
import com.obtara.easylive.storage.digest.Md5Util;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StorageUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PropOptionPanel {

    private final LiveBaseActivity activity;
    private SessionInfo session;
    protected PublishStudio publisher;
    private Dialog dialog;
    protected List<SelectableItem>  propItems = new ArrayList<>();
    private PropAdapter adapter;
    /**
     * Path of the last applied prop, with a trailing slash, or empty for none. It is null until a
     * prop is chosen.
     */
    private String currentPath;
    /**
     * Ignores a click on the item already selected. Otherwise it deselects the old item, refreshes
     * that item's adapter, marks the new one and applies it.
     */
    private PropAdapter.PropClickListener itemClickListener = new PropAdapter.PropClickListener() {
        @Override
        public void onPropClick(BaseRecyclerAdapter refreshView, View view, SelectableItem prop) {
            if (selectedProp != null && selectedProp.refreshView == refreshView && selectedProp.prop == prop) {
                return;
            }
            if (selectedProp != null) {
                selectedProp.prop.setSelected(false);
                if (selectedProp.refreshView != null) {
                    selectedProp.refreshView.notifyDataSetChanged();
                }
            }

            prop.setSelected(true);
            if (selectedProp == null) {
                // One holder object is reused for the panel's lifetime after the first selection.
                selectedProp = new SelectedProp(refreshView, prop);
            } else {
                selectedProp.refreshView = refreshView;
                selectedProp.prop = prop;
            }
            refreshView.notifyDataSetChanged();

            PropOptionPanel.this.applyProp(prop);
        }
    };

    public void setListener(GiftQueueManager propQueueHelper) {
        this.listener = propQueueHelper;
        // Lets a manager linked after a prop was chosen know the current prop path.
        listener.setFallbackText(currentPath);
    }

    private GiftQueueManager listener;
    /**
     * Last selection. Its prop is compared by identity, so loadPropItems points it at the matching
     * new item.
     */
    private SelectedProp selectedProp;

    public PropOptionPanel(LiveBaseActivity activity, SessionInfo session, PublishStudio publisher, GiftQueueManager listener) {
        this.activity = activity;
        this.session = session;
        this.publisher = publisher;
        this.listener = listener;
    }

    public void show() {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        if (session == null) {
            return;
        }
        // Items are rebuilt on every show, but the dialog and adapter are built only once; the
        // adapter keeps the list reference and is refreshed below.
        loadPropItems();
        int columnsCount = 5;
        // Rows for a grid of 5 columns: with 13 items, (13 + 2) / 5 gives 3 rows.
        int rowsCount = (propItems.size() + 2) / columnsCount;
        if (activity == null) {
            return;
        }
        if (dialog == null) {

            View view = activity.getLayoutInflater().inflate(R.layout.el_live_room_anchor_prop_opt_grid, null);
            PullToRefreshView propsView = (PullToRefreshView) view.findViewById(R.id.opt);

            propsView.getRecyclerView().clearOnScrollListeners();
            // Scrolling is off, and the height set below is sized from the row count.
            propsView.setLayoutManager(new GridLayoutManager(activity, columnsCount) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            propsView.setSwipeEnable(false);

            adapter = new PropAdapter(activity);
            propsView.setAdapter(adapter);

            adapter.setProps(propItems);
            adapter.setListener(itemClickListener);

            dialog = DialogUtils.createDialog(activity, view);

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // Height is the row count times the item height, plus one extra dimension for the rest
            // of the layout.
            layoutParams.height = rowsCount * SizeUtils.getDimenPixelSize(activity, R.dimen.anchor_opt_item_height)
                    + SizeUtils.getDimenPixelSize(activity, R.dimen.el_audio_live_prepare_share_iv_middle);
            dialog.onWindowAttributesChanged(layoutParams);
        }

        adapter.notifyDataSetChanged();
        // Sets no dimming behind the panel.
        dialog.getWindow().setDimAmount(0);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.show();
    }

    private void loadPropItems() {
        propItems.clear();

        // Type 1 with an empty label is the no-prop entry. Every other label is used both as the
        // asset name and as the expected MD5 of the copied folder.
        propItems.add(new SelectableItem(R.drawable.el_live_room_opt_prop_none, 1, ""));

        propItems.add(new SelectableItem(R.drawable.el_live_room_opt_prop_clover, 2, "20bf3e2ad19cc2e6d0f693ace05b0510"));

        propItems.add(new SelectableItem(R.drawable.el_live_room_opt_prop_cat_1, 3, "b34c60d41acea0ee089c8d917c8d2061"));
        propItems.add(new SelectableItem(R.drawable.el_live_room_opt_prop_cat_2, 4, "e19cfff99678dfbd349223c7d0f76dcc"));
        propItems.add(new SelectableItem(R.drawable.el_live_room_opt_prop_devil, 5, "aaec50bd484365eec3d4ebaa75e1914a"));
        propItems.add(new SelectableItem(R.drawable.el_live_room_opt_prop_womanweaver, 6, "da6caef4ede2b02077aeeada125a1219"));
        propItems.add(new SelectableItem(R.drawable.el_live_room_opt_prop_cowboy, 7, "08c72131b1f1f92805c5be65e6889c20"));
        propItems.add(new SelectableItem(R.drawable.el_live_room_opt_prop_rabbit_1, 8, "bccaa223e89709174515c3452aab05c8"));
        propItems.add(new SelectableItem(R.drawable.el_live_room_opt_prop_rabbit_2, 9, "27705bcc254dee32659d1479fd5d7225"));

        propItems.add(new SelectableItem(R.drawable.el_live_room_opt_prop_veil, 10, "0180d69e9fb1a23293cd8dadbfe6de8d"));
        propItems.add(new SelectableItem(R.drawable.el_live_room_opt_prop_imperialcrown, 11, "50cd355ce563d23106e97a7b20ceeb24"));
        propItems.add(new SelectableItem(R.drawable.el_live_room_opt_prop_sunglasses, 12, "33c2fab4dc286a9bf525fda1a9e6e1d5"));
        propItems.add(new SelectableItem(R.drawable.el_live_room_opt_prop_glasses, 13, "420cdc61f3e88f7f69f0db53b5548a8c"));

        // Moves the selection onto the freshly created item of the same type, so the identity
        // check and the selected mark carry over.
        if (selectedProp != null) {
            for (SelectableItem item : propItems) {
                if (item.type == selectedProp.prop.type) {
                    item.setSelected(true);
                    selectedProp.prop = item;
                }
            }
        }
    }

    private void applyProp(SelectableItem prop) {
        if (prop == null) {
            return;
        }

        String targetPath = "";
        // Any prop except none needs its asset folder in place first; if preparing it fails,
        // nothing changes.
        if (prop.type != 1) {
            targetPath = getPropDir(prop);
            if (!downloadPropResource(new File(targetPath), prop)) {
                return;
            }
            // Adds the trailing slash to the folder path.
            targetPath = targetPath + "/";
        }

        // The path is stored and passed to the gift manager even when it isn't applied now.
        currentPath = targetPath;
        if (listener != null) {
            listener.setFallbackText(currentPath);
        }

        if (listener != null && listener.isPlaying()) {
            ToastUtil.showLongToast("已设置 稍后生效");
        }
        // Applies the prop at once only when no gift is playing; with no manager linked it always
        // applies.
        if (publisher != null && (listener == null || !listener.isPlaying())) {
            publisher.setFaceDetectConfig(targetPath);
        }
    }

    /**
     * Recopies the asset when the directory is missing or its MD5 differs from the label. Returns
     * false if the check or copy throws; any exception is printed and gives false.
     */
    private static boolean downloadPropResource(File directory, SelectableItem prop) {
        try {
            if (!directory.exists() || !prop.label.equals(Md5Util.fileMd5(directory))) {
                // Deletes the old folder first so no stale files remain before the asset of the
                // same name is copied in.
                FileHelper.deleteRecursively(directory);
                FileHelper.copyAsset(AppContextHolder.getContext(), directory.getAbsolutePath(), prop.label);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private static String getPropDir(SelectableItem prop) {
        // Prefers the app's storage root and falls back to the internal files directory when the
        // root isn't a directory. The folder is named by the label and created if missing, and the
        // returned path has no trailing slash.
        File dir = StorageUtils.getRootDir();
        File f;
        if (null != dir && dir.isDirectory()) {
            f = new File(dir, prop.label);
            if (!f.exists()) {
                f.mkdirs();
            }
        } else {
            Context context = AppContextHolder.getContext().getApplicationContext();
            f = new File(context.getFilesDir(), prop.label);
            if (!f.exists()) {
                f.mkdirs();
            }
        }

        f = new File(f, "");
        return f.getAbsolutePath();
    }

    private class SelectedProp {
        BaseRecyclerAdapter refreshView;
        SelectableItem prop;

        SelectedProp(BaseRecyclerAdapter refreshView, SelectableItem prop) {
            this.refreshView = refreshView;
            this.prop = prop;
        }
    }

    public void dismiss(){
        // Only dismisses when the dialog is showing, so calling this before show() or twice does
        // nothing.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
