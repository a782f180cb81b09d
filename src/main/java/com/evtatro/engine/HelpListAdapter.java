/*
 * Feeds an expandable list with help text from two parallel tables of string resource ids.
 * groupTitles holds one title per section, and childLabels, indexed by the same group position,
 * holds the body strings shown under each title. Views are inflated through the owning Help's
 * activity: title rows from help_list_group and body rows from help_list_item. Both layouts must
 * have a TextView as their root, because each view is cast to one. Body text may carry a "$1"
 * placeholder that is filled per section before display.
 */
package com.evtatro.engine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evtatro.rain.R;

public final class HelpListAdapter extends BaseExpandableListAdapter {
    private int[] groupTitles = {R.string.help_introduction_title, R.string.help_manual_title, R.string.help_settings_title, R.string.help_installation_title, R.string.help_version_title};
    /**
     * Row g lists the bodies for group g, one entry per row here, so this array must keep the same
     * length as groupTitles.
     */
    private int[][] childLabels = {new int[]{R.string.help_introduction}, new int[]{R.string.help_manual}, new int[]{R.string.help_settings}, new int[]{R.string.help_installation}, new int[]{R.string.help_version}};
    final Help help;

    public HelpListAdapter(Help owner) {
        this.help = owner;
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Boxes the resource id; getChildView turns it back into an int through toString and
        // parseInt.
        return Integer.valueOf(this.childLabels[groupPosition][childPosition]);
    }

    /**
     * Ids are the positions themselves, which stay stable because both tables are fixed.
     */
    public long getChildId(int group, int child) {
        return child;
    }

    public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
        View localView;
        if (convertView == null) {
            localView = ((LayoutInflater) this.help.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.help_list_item, null);
            TextView textView = (TextView) localView;
            // Replaces the state-dependent colour list with its default colour, so the item text
            // keeps one colour whether pressed, focused or not.
            textView.setTextColor(textView.getTextColors().getDefaultColor());
        } else {
            localView = convertView;
        }
        if (localView != null) {
            String text = this.help.activity.getString(Integer.parseInt(getChild(group, child).toString()));
            // Groups 0, 1 and 3 fill the "$1" placeholder with another string resource; groups 2
            // and 4 are shown as stored.
            switch (group) {
                case 0:
                    text = text.replace("$1", this.help.activity.getString(R.string.device_normal));
                    break;
                case 1:
                    text = text.replace("$1", this.help.activity.getString(R.string.help_manual_normal));
                    break;
                case 3:
                    text = text.replace("$1", this.help.activity.getString(R.string.wallpaper_service_label));
                    break;
            }
            ((TextView) localView).setText(text);
        }
        return localView;
    }

    public int getChildrenCount(int groupPosition) {
        // A group position outside the table reports zero children instead of throwing.
        return (groupPosition < 0 || groupPosition >= this.groupTitles.length) ? 0 : this.childLabels[groupPosition].length;
    }

    public Object getGroup(int groupPosition) {
        return Integer.valueOf(this.groupTitles[groupPosition]);
    }

    public int getGroupCount() {
        return this.groupTitles.length;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View localView;
        if (convertView == null) {
            localView = ((LayoutInflater) this.help.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.help_list_group, null);
        } else {
            localView = convertView;
        }
        if (localView != null) {
            ((TextView) localView).setText(Integer.parseInt(getGroup(groupPosition).toString()));
        }
        return localView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows only display text, so no child can be selected.
        return false;
    }
}
