/*
 * Feeds an ExpandableListView from Content entries. The constructor replaces a null list or price
 * with an empty list or empty string, so later calls need no null checks for them. Views are
 * reused through convertView, and only their text is reset on each bind.
 */
package com.selvivio.directory.app.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.model.Guide.Content;

import java.util.ArrayList;

/**
 * Help entries of one guide page: each title is a group whose single child is its description.
 * A "{price}" mark in a description is replaced with the subscription price.
 */
public class HelpingGuideExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final ArrayList<Content> contentList;
    private final String price;

    public HelpingGuideExpandableAdapter(Context context, ArrayList<Content> contentList, String price) {
        this.context = context;
        this.contentList = contentList != null ? contentList : new ArrayList<Content>();
        this.price = price != null ? price : "";
    }

    @Override
    public int getGroupCount() {
        return contentList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, even when its description is null; getChildView then
        // shows an empty string.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // No bounds check is made; positions must be below getGroupCount.
        return contentList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return contentList.get(groupPosition).getDescription();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so an id does not follow its entry if
        // the list order changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0, since position 0 is the only child.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled group row already holds tvGuideTitle, so only inflation of a new row is
        // skipped.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_helping_guide_group, parent, false);
        ((TextView) convertView.findViewById(R.id.tvGuideTitle)).setText(contentList.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_helping_guide_child, parent, false);
        // Read again here rather than through getChild, so the price can be filled in.
        String description = contentList.get(groupPosition).getDescription();
        ((TextView) convertView.findViewById(R.id.tvGuideDescription))
                .setText(description != null ? description.replace("{price}", price) : "");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Descriptions are not selectable, so tapping them fires no child click.
        return false;
    }
}
