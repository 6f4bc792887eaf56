/*
 * A RecyclerView adapter listing relationship tasks from
 * info.getMyrelationshiptasklist().getList(). setInfo replaces the whole info and refreshes, and
 * onCreateHolder builds rows only for view type 2. onBindHolder converts the adapter position with
 * getDataPosition before the holder reads the task at that index. Each row shows the task's index
 * plus one, award count, name and rate, and, when present, the content text and award gift image.
 */
package com.obtara.easylive.live.receiver.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.model.RelationshipInfo;
import com.obtara.easylive.model.RelationshipTaskInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;

public class RelationshipTaskAdapter extends BaseRecyclerAdapter {

    private RelationshipInfo info;

    public RelationshipTaskAdapter(Activity activity) {
        super(activity);
    }

    /**
     * A null info is allowed and gives 0 rows.
     */
    public void setInfo(RelationshipInfo info) {
        this.info = info;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Only content view type 2 gets a holder; other types return null.
        switch (viewType) {
            // 内容项
            case 2:
                View view = LayoutInflater.from(context).inflate(R.layout.el_item_relationship_task, null);
                return new RelationshipTaskViewHolder(view);

            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        RelationshipTaskViewHolder viewHolder = (RelationshipTaskViewHolder) holder;
        // getDataPosition turns the adapter position into the task-list index that bind expects.
        viewHolder.bind(getDataPosition(position));
    }

    @Override
    public int getDataCount() {
        // If any level is missing or empty (info, the task list object or its list), the count is
        // 0.
        return info != null && !EmptyUtils.isEmpty(info.getMyrelationshiptasklist())
                && !EmptyUtils.isEmpty(info.getMyrelationshiptasklist().getList()) ? info.getMyrelationshiptasklist().getList().size() : 0;
    }

    class RelationshipTaskViewHolder extends RecyclerView.ViewHolder {

        private TextView rankText;
        private TextView giftCountText;
        private ImageView giftIcon;
        private TextView nameText;
        private TextView rateText;
        private TextView scoreText;

        public RelationshipTaskViewHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.relationship_task_rank_tv);
            giftCountText = itemView.findViewById(R.id.relationship_task_giftcount_tv);
            giftIcon = itemView.findViewById(R.id.relationship_task_gift_iv);
            nameText = itemView.findViewById(R.id.relationship_task_name_tv);
            rateText = itemView.findViewById(R.id.relationship_task_rate_tv);
            scoreText = itemView.findViewById(R.id.relationship_task_score_tv);
        }

        public void bind(int position) {
            // bind checks the same three levels again, and the size below, returning with the row
            // unchanged when the task at this index is not there.
            if (info == null || EmptyUtils.isEmpty(info.getMyrelationshiptasklist())
                    || EmptyUtils.isEmpty(info.getMyrelationshiptasklist().getList())) {
                return;
            }
            if (info.getMyrelationshiptasklist().getList().size() <= position) {
                return;
            }

            RelationshipTaskInfo taskInfo = info.getMyrelationshiptasklist().getList().get(position);
            // The number shown is the task index plus one, so index 0 shows 1.
            rankText.setText(String.valueOf(position + 1));
            giftCountText.setText(taskInfo.getAwardgiftcnt());
            nameText.setText(taskInfo.getTaskname());
            rateText.setText(taskInfo.getTaskrate());
            // The content line is hidden when its text is empty; the text is set either way.
            scoreText.setVisibility(CommonUtil.isEmpty(taskInfo.getContent()) ? View.GONE : View.VISIBLE);
            scoreText.setText(taskInfo.getContent());
            // The gift icon is hidden when there is no image url; loadTransparent is still called
            // with that url.
            giftIcon.setVisibility(CommonUtil.isEmpty(taskInfo.getAwardgiftimg()) ? View.GONE : View.VISIBLE);
            ImageManager.loadTransparent(context, giftIcon, taskInfo.getAwardgiftimg());
        }

    }
}
