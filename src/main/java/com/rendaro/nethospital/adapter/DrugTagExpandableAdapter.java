/*
 * Feeds an expandable list of drug tags grouped by the keys of a map, and narrows it by a name
 * search. setData stores the map, builds a CountryCodeLoader index over every tag name, runs
 * filter(null) and then refresh(). filter rebuilds the parallel groupNames and groupChildren lists
 * that the count, lookup and view methods all read. Until setData has run, tagIndex is null,
 * filter returns at once and both counts are zero. setFilterTag holds one tag id whose row is
 * drawn in green.
 */
package com.rendaro.nethospital.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DrugTag;
import com.rendaro.nethospital.loader.CountryCodeLoader;
import com.rendaro.nethospital.view.CountryListEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DrugTagExpandableAdapter extends CountryListEvents.ExpandableAdapterBase
{
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return getChildTag(groupPosition, childPosition);
    }

    /**
     * Source map from group key to its tags, as passed to setData; filter reads it on every call
     * and never changes it.
     */
    private HashMap<String, ArrayList<DrugTag>> tagMap;
    /**
     * Group titles and their filtered tag lists, kept in step: the title at index n belongs to the
     * list at index n of groupChildren. Both lists are replaced whole on each filter call.
     */
    private ArrayList<String> groupNames;
    private ArrayList<ArrayList<DrugTag>> groupChildren;
    private CountryCodeLoader tagIndex;

    public DrugTagExpandableAdapter(CountryListEvents listEvents)
    {
        super(listEvents);
    }

    /**
     * Collects the name of every tag in every non-null group, duplicates included, and hands that
     * list to the index that filter searches.
     */
    private void buildTagNameIndex()
    {
        tagIndex = new CountryCodeLoader();
        ArrayList<String> tagNames = new ArrayList<String>();
        for (Map.Entry<String, ArrayList<DrugTag>> entry : tagMap.entrySet())
        {
            ArrayList<DrugTag> children = entry.getValue();
            if (children == null)
            {
                continue;
            }
            for (DrugTag tag : children)
            {
                tagNames.add(tag.getTagName());
            }
        }
        tagIndex.buildIndex(tagNames);
    }

    /**
     * The index must exist before filter runs, because filter returns without doing anything while
     * tagIndex is null; filter(null) then rebuilds the groups, and only after that does refresh
     * redraw.
     */
    public void setData(HashMap<String, ArrayList<DrugTag>> tagMap)
    {
        this.tagMap = tagMap;
        buildTagNameIndex();
        filter(null);
        refresh();// 通知刷新数据
    }

    /**
     * Keeps only the tags whose names appear in the search result, and drops any group left with
     * no tags. When the search returns null or an empty list, isNull is set to 1 and every tag is
     * kept. For example, with groups A=[x, y] and B=[z] and a search result of [y], one group A is
     * left, holding only y. Group order follows the map's iteration order.
     */
    public void filter(String nameKey)
    {
        if (tagIndex == null)
        {
            return;
        }
        int isNull = 0;
        ArrayList<String> keyNames = null;
        keyNames = tagIndex.search(nameKey);
        if (keyNames == null || keyNames.size() <= 0)
        {
            isNull = 1;
            keyNames = new ArrayList<String>();
        }

        // Turns the matched names into a lookup set; a name returned twice becomes one entry, and
        // every tag with a matched name is kept.
        HashMap<String, String> keyMap = new HashMap<String, String>();
        for (String tname : keyNames)
        {
            keyMap.put(tname, tname);
        }

        groupNames = new ArrayList<String>();
        groupChildren = new ArrayList<ArrayList<DrugTag>>();

        for (Map.Entry<String, ArrayList<DrugTag>> entry : tagMap.entrySet())
        {
            ArrayList<DrugTag> children = entry.getValue();
            if (children == null)
            {
                continue;
            }
            ArrayList<DrugTag> newChildren = new ArrayList<DrugTag>();
            for (DrugTag tag : children)
            {
                if (isNull == 0 && !keyMap.containsKey(tag.getTagName()))
                {
                    continue;
                }
                newChildren.add(tag);
            }
            if (newChildren.size() > 0)
            {
                groupNames.add(String.valueOf(entry.getKey()));
                groupChildren.add(newChildren);
            }
        }
    }

    @Override
    public int getGroupCount()
    {
        return groupNames == null ? 0 : groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        if (groupChildren == null)
        {
            return 0;
        }
        ArrayList<DrugTag> list = groupChildren.get(groupPosition);
        return list == null ? 0 : list.size();
    }

    @Override
    public String getGroup(int groupPosition)
    {
        // Returns null when no group survived the filter.
        return groupNames.size() == 0 ? null : groupNames.get(groupPosition);
    }

    /**
     * Returns null when there are no groups at all. It also returns null when either index is out
     * of range, because the Throwable thrown by get is caught and tag keeps its null value.
     */
    public DrugTag getChildTag(int groupPosition, int childPosition)
    {
        DrugTag tag = null;
        if (groupChildren.size() == 0)
        {
            return null;
        }
        try
        {
            tag = groupChildren.get(groupPosition).get(childPosition);
        } catch (Throwable e)
        {

        }
        return tag;
    }

    @Override
    public View getGroupView(int groupPosition, View convertView, ViewGroup parent)
    {
        GroupViewHolder groupViewHoder = null;
        // A row is inflated only when no recycled view is passed in; the holder stored in the
        // view's tag saves repeated findViewById calls when the view is reused.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_disness_group,
                    parent, false);
            groupViewHoder = new GroupViewHolder();
            groupViewHoder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_item_select_country_group_title);
            convertView.setTag(groupViewHoder);
        }
        else
        {
            groupViewHoder = (GroupViewHolder) convertView.getTag();
        }
        String countryTag = getGroup(groupPosition);
        groupViewHoder.titleView.setText(countryTag);
        return convertView;
    }

    /**
     * Treats groupView as a LinearLayout whose first child is the TextView that receives the text.
     */
    @Override
    public void bindHeader(View groupView, String text)
    {
        LinearLayout layout = (LinearLayout) groupView;
        TextView tv = (TextView) layout.getChildAt(0);
        tv.setText(text);
    }

    private class GroupViewHolder
    {
        private TextView titleView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent)
    {
        ChildViewHolder childViewHolder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_select_disness_child, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_item_select_country_child_countryname);
            convertView.setTag(childViewHolder);
        }
        else
        {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        DrugTag drugTag = getChildTag(groupPosition, childPosition);
        if (drugTag != null)
        {
            childViewHolder.titleView.setText(drugTag.getTagName());
        }
        // When filterTagId is non-empty, the row whose tag id equals it turns green. Every other
        // row, and every row when no id is set, is reset to dark grey, so a recycled view never
        // keeps an old green.
        if (!TextUtils.isEmpty(filterTagId))
        {
            if (filterTagId
                    .equals(groupChildren.get(groupPosition).get(childPosition).getTagId()))
            {
                childViewHolder.titleView.setTextColor(MyApplication.getInstance().getResources()
                        .getColor(R.color.default_green));
            }
            else
            {
                childViewHolder.titleView.setTextColor(MyApplication.getInstance().getResources()
                        .getColor(R.color.dark_grey));
            }
        }
        else
        {
            childViewHolder.titleView.setTextColor(MyApplication.getInstance().getResources()
                    .getColor(R.color.dark_grey));
        }
        return convertView;
    }

    private class ChildViewHolder
    {
        private TextView titleView;
    }

    /**
     * Empty by default, so no row is highlighted until setFilterTag is called; TextUtils.isEmpty
     * treats null the same way.
     */
    private String filterTagId = "";

    /**
     * Only stores the id; rows pick up the new colour the next time they are bound.
     */
    public void setFilterTag(String filterTagId)
    {
        this.filterTagId = filterTagId;
    }

}
