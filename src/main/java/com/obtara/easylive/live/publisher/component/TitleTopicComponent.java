/*
 * Drives the live title field and topic choice on the prepare screen. bindViews wires the views
 * and host and must run before loadTopics, which fetches topics and shows up to two as tappable
 * suggestions. Tapping a suggestion, or returning from AddTopicActivity with request code 333,
 * sets selectedTopic and copies its content into the title field. collectTitle snapshots the
 * trimmed text for getTitle, and getTopicId gives the chosen topic's id or 0.
 */
package com.obtara.easylive.live.publisher.component;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.live.publisher.activity.AddTopicActivity;
import com.obtara.easylive.live.publisher.activity.LivePublishActivity;
import com.obtara.easylive.live.publisher.fragment.LivePrepareBaseFragment;
import com.obtara.easylive.model.Topic;
import com.obtara.easylive.ui.widget.EmotionEditText;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class TitleTopicComponent implements View.OnClickListener {
    private EmotionEditText titleInput;

    private TextView suggestedTopicView1;
    private TextView suggestedTopicView2;
    private TextView addTopicButton;
    private LinearLayout topicLayout;

    /**
     * 系统推荐和自定义的最终信息
     */
    private Topic selectedTopic;
    /**
     * The last loaded list, passed on to AddTopicActivity; it stays null until a load succeeds.
     */
    private List<Topic> topics;
    /**
     * Null until collectTitle has run.
     */
    private String title;

    private BaseFragment fragment;
    private LivePublishActivity activity;

    private void showSuggestedTopics(List<Topic> topics) {
        // Skips when the list is null or the fragment is no longer attached to an activity.
        if (!EmptyUtils.isNotNull(topics) || !fragment.isAdded() || fragment.getActivity() == null) {
            return;
        }
        this.topics = topics;
        topicLayout.setVisibility(View.VISIBLE);
        int countActual = topics.size();
        int countLimit;
        // Two or fewer topics are all shown, so the add button stays hidden; an empty list shows
        // the layout with no suggestions.
        if (countActual <= 2) {
            countLimit = topics.size();
        } else {
            // With more than two topics, the first two must fit together. Contents of lengths 5
            // and 3 total 8, so only one is shown; lengths 3 and 4 total 7, so two are shown.
            if (topics.get(0).getContent().length() + topics.get(1).getContent().length() >= 8) {
                countLimit = 1;
            } else {
                countLimit = 2;
            }
        }

        if (countLimit >= 1) {
            suggestedTopicView1.setVisibility(View.VISIBLE);
            suggestedTopicView1.setTag(topics.get(0));
            suggestedTopicView1.setText(topics.get(0).getContent());
        } else {
            suggestedTopicView1.setVisibility(View.GONE);
        }
        if (countLimit >= 2) {
            suggestedTopicView2.setVisibility(View.VISIBLE);
            suggestedTopicView2.setTag(topics.get(1));
            suggestedTopicView2.setText(topics.get(1).getContent());
        } else {
            suggestedTopicView2.setVisibility(View.GONE);
        }
        // The add button appears only when some loaded topics are not displayed.
        if (countLimit < countActual) {
            addTopicButton.setVisibility(View.VISIBLE);
        } else {
            addTopicButton.setVisibility(View.GONE);
        }
    }

    public void loadTopics() {
        // The subscription is bound to the fragment through RxTransformers; only the success
        // result is handled here.
        ApiClient.getInstance().getRoomService().getLiveTopicList()
                .compose(RxTransformers.bindToFragment(fragment))
                .subscribe(new ApiObserver2<List<Topic>>() {
                    @Override
                    public void onSuccess(List<Topic> result) {
                        showSuggestedTopics(result);
                    }
                });
    }

    public void bindViews(View rootView, LivePrepareBaseFragment fragment) {
        this.fragment = fragment;
        // Assumes the fragment is hosted by LivePublishActivity.
        this.activity = (LivePublishActivity) fragment.getActivity();
        topicLayout = (LinearLayout) rootView.findViewById(R.id.live_title_rl);
        addTopicButton = (TextView) rootView.findViewById(R.id.live_preview_add_topic);
        titleInput = (EmotionEditText) rootView.findViewById(R.id.live_preview_title);
        addTopicButton.setOnClickListener(this);
        titleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The hint is cleared on the first focus and is not restored when focus is
                    // lost.
                    titleInput.setHint("");
                }
            }
        });
        titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL actions are consumed, so Enter takes no default action; other actions
                // fall through to default handling.
                if (actionId == EditorInfo.IME_NULL) {
                    return true;
                }
                return false;
            }
        });

        suggestedTopicView1 = (TextView) rootView.findViewById(R.id.live_preview_activity_title_tv0);
        suggestedTopicView2 = (TextView) rootView.findViewById(R.id.live_preview_activity_title_tv1);
        suggestedTopicView1.setOnClickListener(this);
        suggestedTopicView2.setOnClickListener(this);
    }

    public boolean collectTitle() {
        // Always returns true; the text is trimmed, and an empty result is kept as "".
        title = titleInput.getEditableText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.live_preview_add_topic) {
            // Request code 333 must match the check in onActivityResult.
            AddTopicActivity.start(this.activity, (ArrayList<Topic>) topics, 333);
        } else if (id == R.id.live_preview_activity_title_tv0) {
            // The tag was set to the Topic in showSuggestedTopics; the cursor is moved to the end
            // of the inserted text.
            selectedTopic = (Topic) v.getTag();
            titleInput.setText(selectedTopic.getContent());
            titleInput.setSelection(titleInput.getText().length());
        } else if (id == R.id.live_preview_activity_title_tv1) {
            selectedTopic = (Topic) v.getTag();
            titleInput.setText(selectedTopic.getContent());
            titleInput.setSelection(titleInput.getText().length());
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 333 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return false;
            }
            // Reads the serializable "topic" extra and returns true so the caller knows the result
            // was handled; a null Intent is reported as not handled.
            selectedTopic = (Topic) data.getSerializableExtra("topic");
            titleInput.setText(selectedTopic.getContent());
            return true;
        }
        return false;
    }

    public String getTitle() {
        return title;
    }

    public int getTopicId() {
        // Returns 0 when no topic has been chosen; selectedTopic is kept even if the title is
        // edited afterwards.
        return EmptyUtils.isNotNull(selectedTopic) ? selectedTopic.getTopicid() : 0;
    }
}
