/*
 * Shows local videos as a grid of square thumbnails with their durations, and hands the chosen
 * video's file path to a listener. On Android Q and later, a tap copies the video through the
 * content resolver into one fixed file and reports that copy's path. On older versions it reports
 * the original path. The item list comes only from setVideos, and until it is called the adapter
 * reports zero items.
 */
package com.obtara.easylive.pages.main.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.model.shortvideo.LocalVideo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.DateUtils;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.StorageUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class LocalVideoAdapter extends RecyclerView.Adapter {

    private List<LocalVideo> videos;
    private Context context;
    /**
     * Side length in pixels of each square cover, set to a third of the screen width with integer
     * division; a 1080 px screen gives 360.
     */
    private int itemSize;
    private OnVideoSelectListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds VideoViewHolder instances.
        onBindVideoViewHolder((VideoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateVideoViewHolder(parent, viewType);
    }

    public LocalVideoAdapter(Context context) {
        this.context = context;
        int w = ScreenUtils.getScreenWidth();
        itemSize = w / 3;
    }


    public void setVideos(List<LocalVideo> videos) {
        this.videos = videos;
        this.notifyDataSetChanged();
    }

    public VideoViewHolder onCreateVideoViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.el_fragment_short_video_item, parent, false);
        return new VideoViewHolder(view);
    }

    public void onBindVideoViewHolder(VideoViewHolder holder, int position) {
        if (videos == null) return;
        // The size is applied on every bind, so a recycled holder is squared again whatever its
        // layout file declares.
        ViewGroup.LayoutParams coverImageLayoutParams = holder.coverImage.getLayoutParams();
        coverImageLayoutParams.width = itemSize;
        coverImageLayoutParams.height = itemSize;
        holder.coverImage.setLayoutParams(coverImageLayoutParams);

        LocalVideo video = videos.get(position);
        holder.durationText.setText(DateUtils.formatMinuteSecond(video.getDuration()));
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This stays empty if the copy fails, and the pathExists check below then ends the
                // tap with a toast.
                String videoPath = "";

                if(DeviceUtils.isAndroidQ()) {
                    Uri uri = Uri.fromFile(new File(video.getPath()));
                    if (copyVideoFromUri(uri)) {
                        // Every selection overwrites the same file, so the listener gets the same
                        // path each time, and that file's contents change with the next tap.
                        videoPath = getSelectVideoFile().getAbsolutePath();
                    }
                } else {
                    videoPath = video.getPath();
                }
                if (!FileHelper.pathExists(videoPath)) {
                    ToastUtil.showShortToast("本地文件不存在，换一个选择");
                    return;
                }
                if (listener != null) {
                    listener.onVideoSelected(videoPath, video.getCoverPath(), video.getDuration());
                }
            }
        });
        // The thumbnail is always loaded from the original path, never from the copied file.
        ImageManager.loadFrameCropped(holder.coverImage, video.getPath(), context);
    }

    private File getSelectVideoFile() {
        return new File(StorageUtils.getChooseVideoDir(), "select_video");
    }

    /**
     * Returns true only if opening the input and the whole copy finish without an IOException. Any
     * earlier selection is deleted first, so a failed copy can leave no file behind.
     */
    private boolean copyVideoFromUri(Uri push_video_uri) {
        InputStream inputStream;
        try {
            inputStream = context.getContentResolver().openInputStream(push_video_uri);
            // copyStream closes both streams; this closes the input if the copy never starts.
            try (InputStream in = inputStream) {
                File file = getSelectVideoFile();
                FileHelper.deleteRecursively(file);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                FileHelper.copyStream(inputStream, fileOutputStream);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before setVideos is called.
        return videos != null ? videos.size() : 0;
    }

    public void setOnVideoSelectListener(OnVideoSelectListener l) {
        this.listener = l;
    }

    public interface OnVideoSelectListener {
        void onVideoSelected(String path, String coverPath, int duration);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView durationText;
        public VideoViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.short_video_cover);
            durationText = itemView.findViewById(R.id.short_video_duration);
        }
    }


}
