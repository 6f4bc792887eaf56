/*
 * Lets the user pick one topic from a list and returns the whole list to the caller. The caller
 * passes an ArrayList of ShortVideoTopic as the "topics" extra, and loadTopics shows it in a
 * TagGroup. bindTagClick routes each tag tap through a stats event into onTopicClicked. Selection
 * state is kept on the topic objects themselves, so the list sent back in finish carries the
 * choice.
 */
package com.obtara.easylive.pages.main.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.model.shortvideo.ShortVideoTopic;
import com.obtara.easylive.ui.widget.TagGroup;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.util.ArrayList;

/**
 * 更多话题界面
 */
public class ShortVideoMoreTopicActivity extends EasyliveActivity {
    private ArrayList<ShortVideoTopic> topics;
    private TagGroup tagGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.el_activity_short_video_topic, true);

        tagGroup = (TagGroup) findViewById(R.id.short_video_more_topic_tg);

        getTitleBar().setSimpleMode(getString(com.tortavio.live.R.string.el_short_video_publish_more_topic_title));

        loadTopics();
        bindTagClick();
    }

    private void loadTopics() {
        // The cast is unchecked: the extra must be an ArrayList of ShortVideoTopic, and a missing
        // extra leaves topics null.
        topics = (ArrayList<ShortVideoTopic>) getIntent().getSerializableExtra("topics");
        tagGroup.setTags(topics, 1);
    }

    private void bindTagClick() {
        tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(View view, String tag) {
                StatsUtils.onEvent(ShortVideoMoreTopicActivity.this, "video_topic_click");
                onTopicClicked(view, tag);
            }
        });
    }

    private void onTopicClicked(View view, String topic) {
        // The topic object is read from the view's tag rather than matched by the tag text; taps
        // on views whose tag is not a ShortVideoTopic are ignored.
        Object tag = view.getTag();

        if (tag instanceof ShortVideoTopic) {
            ShortVideoTopic entity = (ShortVideoTopic) tag;
            //更新标签的背景和文本字体颜色
            if (!entity.ismSelected()) {//未选中
                //首先判断之前有没有已经设置的选中
                for (int i = 0; i < topics.size(); i++) {
                    // Only the first selected topic found is cleared, which keeps at most one
                    // selected as long as that already held. For example, if topic 3 was selected
                    // and topic 5 is tapped, topic 3 is reset and topic 5 becomes selected.
                    if (topics.get(i).ismSelected()) {
                        topics.get(i).setmSelected(false);
                        topics.get(i).setTagBg(0);
                        break;
                    }
                }
                // The background id is stored on the entity as well as applied to the view, so it
                // travels with the returned list.
                entity.setmSelected(true);
                entity.setTagBg(com.tortavio.live.R.drawable.el_corner_red_other);
                ((TagGroup.TagView) view).setTextColor(ResourceUtils.getColor(R.color.el_base_red_text_color));
                view.setBackgroundResource(com.tortavio.live.R.drawable.el_corner_red_other);
                // Finishing right after a selection sends the updated list back through the
                // overridden finish.
                finish();
            } else {
                // Tapping the selected topic unselects it, resets the stored background to 0 and
                // the view to the transparent style, and keeps the screen open.
                entity.setmSelected(false);
                entity.setTagBg(0);
                ((TagGroup.TagView) view).setTextColor(ResourceUtils.getColor(R.color.base_txt_gray1));
                view.setBackgroundResource(R.drawable.el_corner_transparent_other);
            }
        }
    }

    /**
     * Every call to finish returns RESULT_OK with the current list under "topic", so the caller
     * receives the list even when nothing changed.
     */
    @Override
    public void finish() {
        Intent it = new Intent();
        it.putExtra("topic", topics);
        setResult(Activity.RESULT_OK, it);
        super.finish();
    }
}
