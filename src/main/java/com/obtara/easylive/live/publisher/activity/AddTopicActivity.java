/*
 * Shows the caller's topics as a tag cloud and hands the tapped one back as the activity result.
 * start puts the list in the "topics" extra and launches for a result. onCreate reads the list
 * back through loadTopics. onTagClick uses the tag position to index that same list, returns the
 * topic in the "topic" extra with RESULT_OK, and closes the screen.
 */
package com.obtara.easylive.live.publisher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tortavio.live.R;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.model.Topic;
import com.obtara.easylive.ui.widget.TagCloudView;

import java.util.ArrayList;
import java.util.List;

public class AddTopicActivity extends EasyliveActivity implements TagCloudView.TagClickListener {
    private TagCloudView tagCloudView;
    private ArrayList<Topic> topics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_live_topic, true);
        tagCloudView = findViewById(R.id.add_topic_view);
        tagCloudView.setOnTagClickListener(this);
        getTitleBar().setSimpleMode(getString(R.string.add_live_topic));
        loadTopics();
    }

    private void loadTopics() {
        topics = (ArrayList<Topic>) getIntent().getSerializableExtra("topics");
        List<String> data = new ArrayList<>();
        for (Topic topic : topics) {
            data.add(topic.getContent());
        }
        tagCloudView.setTags(data);
    }

    @Override
    public void onTagClick(int position, String text) {
        Intent data = new Intent();
        // The tag position equals the list index because setTags received the topic contents in
        // list order, so the second tag maps to topics.get(1).
        data.putExtra("topic", topics.get(position));
        setResult(RESULT_OK, data);
        finish();
    }

    public static void start(Activity activity, ArrayList<Topic> topics, int requestCode) {
        Intent intent = new Intent(activity, AddTopicActivity.class);
        intent.putExtra("topics", topics);
        activity.startActivityForResult(intent, requestCode);
    }
}
