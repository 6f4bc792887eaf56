/*
 * A RecyclerView adapter for a relationship ranking: an optional header row shows the viewer's own
 * entry from model.getSelf(), and content rows show model.getList() in order. View types 0 and 2
 * inflate the same layout into RankViewHolder, whose bind uses isHeader to decide which user and
 * rank to show. Ranks 1 to 3 get medal drawables and other ranks get plain text. A tapped row
 * passes its user to the OnRankClickListener set through setListener.
 */
package com.obtara.easylive.live.receiver.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.model.RelationRankModel;
import com.obtara.easylive.model.RelationshipUserInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;

public class RelationRankAdapter extends BaseRecyclerAdapter {

    private RelationRankModel model;
    private OnRankClickListener listener;

    public RelationRankAdapter(Activity activity) {
        super(activity);
    }

    /**
     * A null model is allowed: getDataCount then gives 0, and bind returns without touching the
     * row.
     */
    public void setModel(RelationRankModel model) {
        this.model = model;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Type 0 is the header and type 2 a content row. Both share one layout and holder class;
        // any other type returns null.
        switch (viewType) {
            // 头部（自己的排名）
            case 0:
                View headerView = LayoutInflater.from(context).inflate(R.layout.el_item_relationship_rank, null);
                return new RankViewHolder(headerView);
            // 内容项
            case 2:
                View view = LayoutInflater.from(context).inflate(R.layout.el_item_relationship_rank, null);
                return new RankViewHolder(view);

            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        // Both branches bind the same way; RankViewHolder.bind itself tells the header from list
        // rows.
        if (isHeader(position)) {
            RankViewHolder viewHolder = (RankViewHolder) holder;
            viewHolder.bind(position);
        } else {
            RankViewHolder viewHolder = (RankViewHolder) holder;
            viewHolder.bind(position);
        }
    }

    @Override
    public int getDataCount() {
        // Counts list entries only; the self entry is not part of this number.
        return model != null && !EmptyUtils.isEmpty(model.getList()) ? model.getList().size() : 0;
    }

    class RankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView rankNumText; // 排名
        private TextView contentText; // 分数
        private ImageView rankIcon; // 排名icon
        private ImageView avatar; // 头像
        private TextView nameText; // 名称
        private TextView levelText; // 关系等级
        private ImageView levelIcon; // 用户等级 Icon
        private RelativeLayout rankRow;

        /**
         * Set by bind and read by onClick. While it is null, clicks are ignored.
         */
        private RelationshipUserInfo user;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankNumText = itemView.findViewById(R.id.relationship_rank_num_tv);
            contentText = itemView.findViewById(R.id.relationship_rank_content_tv);
            rankIcon = itemView.findViewById(R.id.relationship_rank_num_iv);
            avatar = itemView.findViewById(R.id.relationship_rank_user_icon_iv);
            nameText = itemView.findViewById(R.id.relationship_rank_user_name_tv);
            levelText = itemView.findViewById(R.id.relationship_rank_icon_tv);
            rankRow = itemView.findViewById(R.id.relationship_rank_rl);
            levelIcon = itemView.findViewById(R.id.relationship_level_icon_img);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            String rank = "";
            int rankRowBg = 0;
            if (model == null) {
                return;
            }
            // The header uses the rank string carried on the self entry and a gray background,
            // while list rows use index plus one and a transparent background. The background is
            // set on every bind, so a reused view does not keep another row's color.
            if (isHeader(position)) {
                if (model.getSelf() == null) {
                    return;
                }
                user = model.getSelf();
                rank = user.getRs_rank();
                rankRowBg = context.getResources().getColor(R.color.el_background_all_gray);
            } else {
                if (EmptyUtils.isEmpty(model.getList())) {
                    return;
                }
                // Maps the adapter position to an index into model.getList(); the size check
                // guards against an index past the end of the list.
                int p = getDataPosition(position);
                if (model.getList().size() > p) {
                    user = model.getList().get(p);
                    rank = String.valueOf(p + 1);
                    rankRowBg = context.getResources().getColor(R.color.el_transparent);
                }
            }
            if (user == null) {
                return;
            }
            ImageManager.loadUrlWithPlaceholder(context, avatar, user.getHeadPhoto(), R.drawable.el_default_header_small, ImageManager.ImageType.TINY);
            rankRow.setBackgroundColor(rankRowBg);
            int rankInt = 0;
            String rankStr = null;
            // Example: rank "2" shows el_relationship_rank_2 and hides the number, while rank "12"
            // shows the text 12 and hides the icon. A rankInt of 0 hides the icon and
            // setImageResource(0) clears it. A null rankStr makes the number INVISIBLE, which
            // keeps its space in the row.
            switch (rank) {
                case "1":
                    rankInt = R.drawable.el_relationship_rank_1;
                    break;
                case "2":
                    rankInt = R.drawable.el_relationship_rank_2;
                    break;
                case "3":
                    rankInt = R.drawable.el_relationship_rank_3;
                    break;
                default:
                    rankStr = rank;
                    break;
            }
            rankIcon.setVisibility(rankInt == 0 ? View.GONE : View.VISIBLE);
            rankNumText.setVisibility(rankStr == null ? View.INVISIBLE : View.VISIBLE);
            rankIcon.setImageResource(rankInt);
            rankNumText.setText(rankStr);
            LevelIconUtils.setNicknameWithGender(context, nameText, user.getNickName(), user.getGender());
            // The score is formatted into relationship_rank_content; the relation level text and
            // the user level icon both come from LevelIconUtils.
            contentText.setText(context.getString(R.string.relationship_rank_content, user.getScore()));
            LevelIconUtils.setRelationIconText(context, levelText, user.getRs_level());
            levelIcon.setImageResource(LevelIconUtils.getUserLevelRes(user.getUserLevel()));

        }

        @Override
        public void onClick(View v) {
            if (user == null) {
                return;
            }
            if (listener != null) {
                listener.onRankClick(user);
            }
        }
    }

    /**
     * Can be set at any time; clicks that happen before it is set are dropped.
     */
    public void setListener(OnRankClickListener listener) {
        this.listener = listener;
    }

    public interface OnRankClickListener {
        void onRankClick(RelationshipUserInfo userInfo);
    }
}
