/*
 * Feeds an expandable list where each group is one RDay and its children are the entries of that
 * day's rAssignmentArrayList. Group and child views are recycled through holders stored in the
 * view tags, and every bind refills every field. The group header formats the day's date and
 * counts its assignments. A child row turns the assignment's codes into descriptions through the
 * XMLParser instance and Utils, and formats times and duration through DateUtils. Ids are plain
 * positions and hasStableIds is false, so the list never treats ids as tied to a particular day.
 */
package com.branerix.ln.resourceassignments.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.models.RAssignment;
import com.branerix.ln.resourceassignments.models.RDay;
import com.branerix.ln.resourceassignments.network.XMLParser;
import com.branerix.ln.resourceassignments.utils.DateUtils;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * One group per day, that day's assignments as its children. The days are copied on setData, so
 * clearAdapter never empties the caller's list. Descriptions come from the parser's lookup lists,
 * which the same assignments response fills.
 */
public class AssignmentsListAdapter extends BaseExpandableListAdapter {

    /**
     * Owned by the adapter and final, so setData and clearAdapter only change its contents.
     */
    private final ArrayList<RDay> daysList = new ArrayList<RDay>();

    public AssignmentsListAdapter() {
    }

    /**
     * The days argument must not be null, because addAll reads it. Clearing first replaces the old
     * days rather than appending to them.
     */
    public void setData(ArrayList<RDay> days) {
        daysList.clear();
        daysList.addAll(days);
        // Without this the list keeps drawing the previous groups.
        notifyDataSetChanged();
    }

    public void clearAdapter() {
        daysList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return daysList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A day whose assignment list is null counts as having no children. getChild has no such
        // check and relies on the list asking only for positions below this count.
        ArrayList<RAssignment> assignments = getGroup(groupPosition).rAssignmentArrayList;
        return assignments != null ? assignments.size() : 0;
    }

    @Override
    public RDay getGroup(int groupPosition) {
        return daysList.get(groupPosition);
    }

    @Override
    public RAssignment getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).rAssignmentArrayList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A positional id is enough here because hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        // A recycled view already carries its holder in its tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_assignments_group, parent, false);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        viewHolder.updateObject(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_assignments_child, parent, false);
            viewHolder = new ChildViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        // The parser instance is fetched on every bind, so rows use whatever lookup lists it holds
        // at that moment.
        viewHolder.updateObject(getChild(groupPosition, childPosition), XMLParser.getInstance(parent.getContext()));
        return convertView;
    }

    /**
     * Children must be selectable, or the fragment's child click never fires.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class GroupViewHolder {
        TextView day;
        TextView count;

        public GroupViewHolder(View v) {
            day = v.findViewById(R.id.adapter_assignments_day);
            count = v.findViewById(R.id.adapter_assignments_count);
        }

        /**
         * The date is parsed and printed in the local zone, e.g. "2024-03-04" gives
         * "Mon Mar 04, 2024"; text that does not parse is shown as it came.
         */
        public void updateObject(RDay rDay) {
            Date date = DateUtils.getDate(rDay.rDate, DateUtils.DATE_FORMAT_3);
            day.setText(date != null ? DateUtils.changeDateFormat(date, DateUtils.DATE_FORMAT_7) : rDay.rDate);
            // The day is wrapped in a one-element list so that the shared total-count helper
            // counts only this day's assignments.
            count.setText(String.valueOf(Utils.getTotalAssignmentsCount(new ArrayList<RDay>(Collections.singletonList(rDay)))));
        }
    }

    public class ChildViewHolder {
        TextView objectDescription;
        TextView origin;
        TextView status;
        TextView assignmentStatus;
        TextView time;
        TextView duration;
        TextView location;

        public ChildViewHolder(View v) {
            objectDescription = v.findViewById(R.id.adapter_assignments_object);
            origin = v.findViewById(R.id.adapter_assignments_origin);
            status = v.findViewById(R.id.adapter_assignments_status);
            assignmentStatus = v.findViewById(R.id.adapter_assignments_assignment_status);
            time = v.findViewById(R.id.adapter_assignments_time);
            duration = v.findViewById(R.id.adapter_assignments_duration);
            location = v.findViewById(R.id.adapter_assignments_location);
        }

        /**
         * Duration is the planned value as hours:minutes followed by its unit of measure; it is
         * blank when the response had no planned duration. Empty assignment status and location
         * rows are hidden.
         */
        public void updateObject(RAssignment assignment, XMLParser xmlParser) {
            objectDescription.setText(assignment.rObjectDescription);
            // Origin and status codes are turned into their descriptions through the parser's
            // lookup lists.
            origin.setText(Utils.getOriginValue(assignment.rBusinessObjectType, xmlParser.getOrigins()));
            status.setText(Utils.getStatusValue(assignment.rStatus, xmlParser.getStatuses()));

            String assignmentStatusText = Utils.getAssignmentStatusValue(assignment.rAssignmentStatus, xmlParser.getAssignmentStatuses());
            assignmentStatus.setText(assignmentStatusText);
            // Hidden rather than left blank, so an assignment without a status takes no extra
            // line.
            assignmentStatus.setVisibility(TextUtils.isEmpty(assignmentStatusText) ? View.GONE : View.VISIBLE);

            // Start and finish are each formatted separately and joined with " - ".
            time.setText(DateUtils.getTimeFormat(assignment.rPlannedStartDate) + " - " + DateUtils.getTimeFormat(assignment.rPlannedFinishDate));

            // The empty check comes before parseDouble, which would throw on an empty string. A
            // non-empty value must be numeric.
            if (TextUtils.isEmpty(assignment.rPlannedDuration)) {
                duration.setText("");
            } else {
                String hours = DateUtils.getHoursOrMinutesFromLN(Double.parseDouble(assignment.rPlannedDuration));
                // The unit is appended after a space only when it is present; with no unit, only
                // the formatted value is shown.
                duration.setText(TextUtils.isEmpty(assignment.rUom) ? hours : hours + " " + assignment.rUom);
            }

            location.setText(assignment.rLocation);
            // The visibility is set on every bind, so a recycled row hidden for one assignment
            // shows again for the next one that has a location.
            location.setVisibility(TextUtils.isEmpty(assignment.rLocation) ? View.GONE : View.VISIBLE);
        }
    }
}
