/*
 * Shows a contribution ranking list in three row styles: a medal style for the top three, a plain
 * numbered style for the rest, and a user and anchor pair style when relationship mode is on.
 * setRankData stores the list and refreshes. getDataViewType then picks a style for each row, and
 * onBindItemViewHolder passes each row's entry and rank number to the matching holder. The holders
 * read the adapter's flags (showCoins, shortenName, rankType, statisSource) while binding and when
 * handling clicks, so set those flags before the data arrives.
 */
package com.obtara.easylive.main;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.view.PureCircleView;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.personal.ContributeRankResult;
import com.obtara.easylive.model.personal.ContributionUserInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StatsUtils;

import java.util.List;

public class ContributionRankAdapter extends BaseRecyclerAdapter {
  /**
   * The list returned by the result object, used as is. When showCoins is on, it may end with one
   * extra placeholder entry that is drawn as an invisible row.
   */
  private List<ContributionUserInfo> userList;

  /**
   * When true, rows show the formatted cost-coin text, a placeholder row may be added, and a tap
   * always opens the profile instead of a live room.
   */
  private boolean showCoins;
  /**
   * Chooses the level icon set in the top-three and plain rows: 1 uses user levels and 0 uses
   * anchor levels.
   */
  private int rankType;
  /**
   * When true, every row uses the relationship style, whatever its position.
   */
  private boolean relationshipMode;
  /**
   * Changes how many trailing characters of the contribution text stay uncoloured: 3 when true, 2
   * when false.
   */
  private boolean shortenName;
  /**
   * Inserted into the statistics event strings logged on row taps.
   */
  private String statisSource;


  public ContributionRankAdapter(Activity context) {
    super(context);
  }

  /**
   * 设置排行榜的数据
   */
  public void setRankData(ContributeRankResult contributeRankResult, int rankType) {
    if (EmptyUtils.isNull(contributeRankResult)) {
      return;
    }
    this.rankType = rankType;

    // A null result returns before rankType is stored. A null user list returns after rankType is
    // stored but before the refresh, so old rows stay on screen.
    userList = contributeRankResult.getUserlist();
    if (userList == null) {
      return;
    }
    // The placeholder goes into the same list object the result holds. Example: 5 users with
    // showCoins on gives 6 entries, and getDataCount reports 6.
    if (showCoins && userList.size() > 3) {
      userList.add(new ContributionUserInfo("placeholder"));
    }
    notifyDataSetChanged();

  }

  public List<ContributionUserInfo> getUserList() {
    return userList;
  }

  // view types: 2 top three, 3 common rank, 4 relationship rank
  @Override
  public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 2:
        // Inflated without a parent, so the root layout parameters in the XML are not applied at
        // this point.
        View headerView = LayoutInflater.from(context).inflate(R.layout.el_item_contribute_header, null);
        return new FirstRankHolder(headerView);
      case 3:
        View view = LayoutInflater.from(context).inflate(R.layout.el_item_contribute_common, null);
        return new CommonRankHolder(view);
      case 4:
        View view1 = LayoutInflater.from(context).inflate(R.layout.el_item_contribute_relationship, null);
        return new RelationshipRankHolder(view1);
    }
    // Any view type other than 2, 3 or 4 is handled by the base adapter.
    return super.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (EmptyUtils.isEmpty(userList)) {
      return;
    }

    // Converts the adapter position into an index in userList. The size checks below skip binding
    // when that index is past the end.
    int listIndex = getRealPosition(position);
    switch (getDataViewType(position)) {
      case 2:
        FirstRankHolder firstRankHolder = (FirstRankHolder) holder;
        if (userList.size() > listIndex) {
          // The top-three rank comes from the adapter position plus one, and this number selects
          // the medal icon and circle colour (1 to 3).
          firstRankHolder.bindData(userList.get(listIndex), position + 1);
        }
        break;
      case 3:
        CommonRankHolder commonRankHolder = (CommonRankHolder) holder;
        if (userList.size() > listIndex) {
          // The rank shown in plain rows is the list index plus one. Example: index 3 shows "4".
          commonRankHolder.bindData(userList.get(listIndex), listIndex + 1);
        }
        break;
      case 4:
        RelationshipRankHolder relationshipRankHolder = (RelationshipRankHolder) holder;
        if (userList.size() > listIndex) {
          relationshipRankHolder.bindData(userList.get(listIndex), listIndex + 1);
        }
        break;
    }
  }

  @Override
  public int getDataCount() {
    return EmptyUtils.isEmpty(userList) ? 0 : userList.size();
  }

  @Override
  public int getDataViewType(int position) {
    int itemType;
    // Relationship mode returns before the top-three split, so even the first rows use the
    // relationship layout.
    if (relationshipMode) {
      return 4;
    }
    // Example: list indexes 0, 1 and 2 get type 2 (medal rows), and index 3 onward gets type 3.
    itemType = getRealPosition(position) < 3 ? 2 : 3;
    return itemType;
  }

  public void setShowCoins(boolean showCoins) {
    this.showCoins = showCoins;
  }

  public void setRelationshipMode(boolean relationshipMode) {
    this.relationshipMode = relationshipMode;
  }

  public void setShortenName(boolean shortenName) {
    this.shortenName = shortenName;
  }

  public void setStatisSource(String statisSource) {
    this.statisSource = statisSource;
  }


  /**
   * Plain numbered row holder. The tap listener is set once in the constructor, and userInfo keeps
   * the last bound entry for the click handler.
   */
  class CommonRankHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView numView;
    private ImageView userIconView;
    private TextView contributeView;
    private ImageView levelIconView;
    private RelativeLayout rootLayout;
    private ContributionUserInfo userInfo;
    private TextView nameGenderView;
    private LinearLayout livingLayout;
    private ImageView livingAnim;

    public CommonRankHolder(View itemView) {
      super(itemView);
      numView = (TextView) itemView.findViewById(R.id.rank_common_num_tv);
      userIconView = (ImageView) itemView.findViewById(R.id.rank_common_user_icon_iv);
      contributeView = (TextView) itemView.findViewById(R.id.rank_common_contribute_tv);
      levelIconView = (ImageView) itemView.findViewById(R.id.rank_common_user_level_tv);
      rootLayout = (RelativeLayout) itemView.findViewById(R.id.rank_common_rl);
      nameGenderView = (TextView) itemView.findViewById(R.id.rank_common_user_name_gender_tv);
      livingLayout = (LinearLayout) itemView.findViewById(R.id.rank_common_living_ll);
      livingAnim = (ImageView) itemView.findViewById(R.id.rank_common_living_amin);
      rootLayout.setOnClickListener(this);
    }

    private void bindData(ContributionUserInfo contributionUserInfo, int position) {
      this.userInfo = contributionUserInfo;

      // userInfo is assigned before this check, so a null entry leaves the views showing the
      // previous binding while userInfo becomes null.
      if (EmptyUtils.isNull(contributionUserInfo)) {
        return;
      }

      // Only an entry with no placeholder text is drawn. The placeholder entry is hidden with
      // INVISIBLE, so it still takes up layout space.
      if (CommonUtil.isEmpty(contributionUserInfo.getPlaceholder())) {
        rootLayout.setVisibility(View.VISIBLE);
        numView.setText(String.valueOf(position));
        // The text is the formatted cost-coin string when showCoins is on, or the server-supplied
        // content otherwise.
        SpannableStringBuilder style = new SpannableStringBuilder(String.valueOf(showCoins ? context.getString(R.string.rank_contribution_content,contributionUserInfo.getCostcoins()) : contributionUserInfo.getContent()));
        // The colour span starts at 0 and ends 2 or 3 characters before the end. Example: a
        // 10-character text with shortenName off colours characters 0 to 7 and leaves the last two
        // plain.
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.el_color_ff5046)), 0,
                String.valueOf(showCoins ? context.getString(R.string.rank_contribution_content,contributionUserInfo.getCostcoins()) : contributionUserInfo.getContent()).length() - (shortenName ? 3 : 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contributeView.setText(style);

        // 1: user rank, 0: anchor rank
        if (rankType == 1) {
          levelIconView.setImageResource(LevelIconUtils.getUserLevelRes(contributionUserInfo.getUserLevel()));
        } else if (rankType == 0) {
          // A rankType other than 1 or 0 skips both branches, so a recycled row keeps whatever
          // level icon it showed before.
          levelIconView.setImageResource(LevelIconUtils.getAnchorLevelRes(contributionUserInfo.getAnchorLevel()));
        }

        LevelIconUtils.setText(nameGenderView, contributionUserInfo.getNickName());
        // Gender 0 shows the female icon, and any other value shows the male icon, drawn at the
        // right of the name.
        nameGenderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, userInfo.getGender() == 0 ? R.drawable.el_icon_female : R.drawable.el_icon_male, 0);

        ImageManager.loadUrlWithPlaceholder(context, userIconView, contributionUserInfo.getHeadPhoto(), R.drawable.el_default_header_small, ImageManager.ImageType.SMALL);
        // The row of the logged-in user, matched by user id, gets the selected background. Every
        // other row is set to transparent, which also clears a highlight left on a recycled view.
        rootLayout.setBackgroundColor(context.getResources().getColor(UserSession.getUserInfo().getUserId() == contributionUserInfo.getUserId() ? R.color.el_rank_item_selected_bg : R.color.el_transparent));


        // A positive session id means the user is live. The indicator is shown and its frame
        // animation started, otherwise the indicator is removed with GONE.
        if (contributionUserInfo.getSessionid() > 0) {
          livingLayout.setVisibility(View.VISIBLE);
          // The cast requires the layout to give this image a frame-animation background.
          AnimationDrawable livingAnimationDrawable = (AnimationDrawable) livingAnim.getBackground();
          livingAnimationDrawable.start();
        } else {
          livingLayout.setVisibility(View.GONE);
        }
      } else {
        rootLayout.setVisibility(View.INVISIBLE);
      }
    }

    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.rank_common_rl) {
        // With showCoins on, or when there is no live session, a tap logs a personal event and
        // opens the user's page. Otherwise it logs a live event and opens the live room URI.
        if (showCoins || userInfo.getSessionid() <= 0) {
          StatsUtils.onEvent(context, context.getString(R.string.statis_ranklist_personal, statisSource));
          SchemeRouter.openMyLiveWeex(context, userInfo.getUserId());
        } else {
          StatsUtils.onEvent(context, context.getString(R.string.statis_ranklist_live, statisSource));
          // The URI is built from the live_ac string resource filled with the user id and session
          // id.
          SchemeRouter.handleUri(context, context.getString(R.string.live_ac, userInfo.getUserId(), userInfo.getSessionid()));
        }
      }
    }
  }

  /**
   * Medal row holder for the top three. It binds the same text, level, gender, highlight and live
   * indicator as the plain row, plus a medal icon and a coloured circle.
   */
  class FirstRankHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView levelIconView;
    private TextView contributeView;
    private RelativeLayout rootLayout;
    private ContributionUserInfo userInfo;
    private TextView nameGenderView;
    private ImageView contributeIconView;
    private ImageView userIconView;
    private PureCircleView circleView;
    private LinearLayout livingLayout;
    private ImageView livingAnim;

    public FirstRankHolder(View itemView) {
      super(itemView);
      levelIconView = (ImageView) itemView.findViewById(R.id.rank_first_level_tv);
      contributeView = (TextView) itemView.findViewById(R.id.rank_first_contribute_tv);
      rootLayout = (RelativeLayout) itemView.findViewById(R.id.item_contribute_rl);
      nameGenderView = (TextView) itemView.findViewById(R.id.rank_first_name_gender_tv);
      contributeIconView = (ImageView) itemView.findViewById(R.id.rank_first_contribute_iv);
      userIconView = (ImageView) itemView.findViewById(R.id.rank_first_contribute_user_icon_iv);
      circleView = (PureCircleView) itemView.findViewById(R.id.rank_first_user_circleview);
      livingLayout = (LinearLayout) itemView.findViewById(R.id.rank_first_living_ll);
      livingAnim = (ImageView) itemView.findViewById(R.id.rank_first_living_amin);
    }

    private void bindData(ContributionUserInfo contributionUserInfo, int position) {

      // A null entry returns before userInfo is replaced, so a later tap acts on the previously
      // bound user.
      if (!EmptyUtils.isNotNull(contributionUserInfo)) {
        return;
      }

      this.userInfo = contributionUserInfo;

      // Stays 0 when the rank is outside 1 to 3. The circle colour is then not changed, and the
      // medal image is set from resource 0.
      int resLevelIconId = 0;
      if (position == 1) {
        resLevelIconId = R.drawable.el_relationship_rank_1;
        circleView.setFillColor(context.getResources().getColor(R.color.el_rank_top1));
      } else if (position == 2) {
        resLevelIconId = R.drawable.el_relationship_rank_2;
        circleView.setFillColor(context.getResources().getColor(R.color.el_rank_top2));
      } else if (position == 3) {
        resLevelIconId = R.drawable.el_relationship_rank_3;
        circleView.setFillColor(context.getResources().getColor(R.color.el_rank_top3));
      }

      ImageManager.loadUrlWithPlaceholder(context, userIconView, contributionUserInfo.getHeadPhoto(), R.drawable.el_default_header, ImageManager.ImageType.SMALL);

      SpannableStringBuilder style = new SpannableStringBuilder(String.valueOf(showCoins ? context.getString(R.string.rank_contribution_content,contributionUserInfo.getCostcoins()) : contributionUserInfo.getContent()));
      style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.el_color_ff5046)), 0,
              String.valueOf(showCoins ? context.getString(R.string.rank_contribution_content, contributionUserInfo.getCostcoins()) : contributionUserInfo.getContent()).length() - (shortenName ? 3 : 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      contributeView.setText(style);



      contributeIconView.setImageResource(resLevelIconId);


      // 1: user rank, 0: anchor rank
      if (rankType == 1) {
        levelIconView.setImageResource(LevelIconUtils.getUserLevelRes(contributionUserInfo.getUserLevel()));
      } else if (rankType == 0) {
        levelIconView.setImageResource(LevelIconUtils.getAnchorLevelRes(contributionUserInfo.getAnchorLevel()));
      }

      LevelIconUtils.setText(nameGenderView, contributionUserInfo.getNickName());
      nameGenderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, userInfo.getGender() == 0 ? R.drawable.el_icon_female : R.drawable.el_icon_male, 0);
      // The tap listener is attached on each bind here, while the plain holder attaches it once in
      // its constructor.
      rootLayout.setOnClickListener(this);
      rootLayout.setBackgroundColor(context.getResources().getColor(UserSession.getUserInfo().getUserId() == contributionUserInfo.getUserId() ? R.color.el_rank_item_selected_bg : R.color.el_transparent));

      if (contributionUserInfo.getSessionid() > 0) {
        livingLayout.setVisibility(View.VISIBLE);
        AnimationDrawable livingAnimationDrawable = (AnimationDrawable) livingAnim.getBackground();
        livingAnimationDrawable.start();
      } else {
        livingLayout.setVisibility(View.GONE);
      }
    }

    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.item_contribute_rl) {
        if (showCoins || userInfo.getSessionid() <= 0) {
          StatsUtils.onEvent(context, context.getString(R.string.statis_ranklist_personal, statisSource));
          SchemeRouter.openMyLiveWeex(context, userInfo.getUserId());
        } else {
          StatsUtils.onEvent(context, context.getString(R.string.statis_ranklist_live, statisSource));
          SchemeRouter.handleUri(context, context.getString(R.string.live_ac, userInfo.getUserId(), userInfo.getSessionid()));
        }
      }
    }
  }

  /**
   * Relationship row holder showing a pair: the left user and the right anchor, with a rank
   * marker, a relationship title icon and a score.
   */
  class RelationshipRankHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView numIconView;
    private TextView numTextView;
    private ImageView userIconView;
    private TextView userNameView;
    private ImageView anchorIconView;
    private ImageView levelIconView;
    private TextView levelTextView;
    private TextView anchorNameView;
    private ContributionUserInfo rankInfo;

    public RelationshipRankHolder(View itemView) {
      super(itemView);
      numIconView = (ImageView) itemView.findViewById(R.id.rank_relationship_num_iv);
      numTextView = (TextView) itemView.findViewById(R.id.rank_relationship_num_tv);
      userIconView = (ImageView) itemView.findViewById(R.id.rank_relationship_user_iv);
      userNameView = (TextView) itemView.findViewById(R.id.rank_relationship_user_tv);
      anchorIconView = (ImageView) itemView.findViewById(R.id.rank_relationship_anchor_iv);
      anchorNameView = (TextView) itemView.findViewById(R.id.rank_relationship_anchor_tv);
      levelIconView = (ImageView) itemView.findViewById(R.id.rank_relationship_level_iv);
      levelTextView = (TextView) itemView.findViewById(R.id.rank_relationship_level_tv);
      // Only the two avatars respond to taps, and each opens its own person's page.
      userIconView.setOnClickListener(this);
      anchorIconView.setOnClickListener(this);
    }

    private void bindData(ContributionUserInfo contributionInfo, int position) {
      rankInfo = contributionInfo;
      // Left is shown as the user and right as the anchor. Either side may be null, which leaves
      // that side's views as they were.
      BaseUserInfo user = contributionInfo.getLeft();
      BaseUserInfo anchor = contributionInfo.getRight();
      if (EmptyUtils.isNotNull(user)) {
        ImageManager.loadUrlWithPlaceholder(context, userIconView, user.getHeadPhoto(), R.drawable.el_default_header_small, ImageManager.ImageType.SMALL);
        userNameView.setText(user.getNickName());
      }
      if (EmptyUtils.isNotNull(anchor)) {
        ImageManager.loadUrlWithPlaceholder(context, anchorIconView, anchor.getHeadPhoto(), R.drawable.el_default_header_small, ImageManager.ImageType.SMALL);
        anchorNameView.setText(anchor.getNickName());
      }
      numTextView.setText(String.valueOf(position));
      String indexText = null;
      int resIconId = 0;
      // Ranks 1 to 3 get a medal image and leave indexText null. Any other rank gets its number as
      // text and resIconId 0.
      switch (position) {
        case 1:
          resIconId = R.drawable.el_relationship_rank_1;
          break;
        case 2:
          resIconId = R.drawable.el_relationship_rank_2;
          break;
        case 3:
          resIconId = R.drawable.el_relationship_rank_3;
          break;
        default:
          indexText = String.valueOf(position);
          break;
      }
      // Exactly one marker is visible. Example: rank 2 shows the medal and hides the number
      // (INVISIBLE), while rank 7 removes the medal (GONE) and shows "7".
      numIconView.setVisibility(resIconId == 0 ? View.GONE : View.VISIBLE);
      numTextView.setVisibility(indexText == null ? View.INVISIBLE : View.VISIBLE);
      numIconView.setImageResource(resIconId);
      numTextView.setText(indexText);
      // The relationship level is passed as a string to look up both the title icon and the score
      // text colour.
      levelIconView.setImageResource(LevelIconUtils.getRelationshipTitleRes(context, String.valueOf(contributionInfo.getRelationshiplevel())));
      levelTextView.setText(String.valueOf(contributionInfo.getScore()));
      levelTextView.setTextColor(LevelIconUtils.getRelationshipColor(context, String.valueOf(contributionInfo.getRelationshiplevel())));
    }

    @Override
    public void onClick(View v) {
      // Taps are matched by view id. A side whose user info is null does nothing.
      if (v.getId() == R.id.rank_relationship_user_iv) {
        BaseUserInfo user = rankInfo.getLeft();
        if (EmptyUtils.isNotNull((user))) {
          SchemeRouter.openMyLiveWeex(context, user.getUserId());
        }
      } else if (v.getId() == R.id.rank_relationship_anchor_iv) {
        BaseUserInfo anchor = rankInfo.getRight();
        if (EmptyUtils.isNotNull((anchor))) {
          SchemeRouter.openMyLiveWeex(context, anchor.getUserId());
        }
      }
    }
  }
}
