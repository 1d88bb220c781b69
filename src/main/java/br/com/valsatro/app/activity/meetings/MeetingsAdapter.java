/*
 * Binds a list of Meeting entries to RecyclerView rows, where a null entry is a loading row.
 * getItemViewType picks the row kind by whether the entry is null, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills only meeting rows. The adapter reads the list passed
 * to its constructor on every call, so getItemCount and each bind see that list as it is at that
 * moment.
 */
package br.com.valsatro.app.activity.meetings;

import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.model.Meeting;

import java.util.List;

/**
 * Rows of the meetings list, over the caller's own list. A null entry stands for more meetings
 * still to be fetched in that direction and shows as a loading row. Tapping a meeting opens it.
 */
public class MeetingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A null entry maps to TYPE_LOADING; any meeting maps to TYPE_MEETING.
     */
    private static final int TYPE_LOADING = 0;
    private static final int TYPE_MEETING = 1;

    private final AppCompatActivity activity;
    private final List<Meeting> meetings;

    public MeetingsAdapter(AppCompatActivity activity, List<Meeting> meetings) {
        this.activity = activity;
        this.meetings = meetings;
    }

    @Override
    public int getItemViewType(int position) {
        return meetings.get(position) == null ? TYPE_LOADING : TYPE_MEETING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING) {
            // The loading row binds nothing, so a plain anonymous holder wraps its view.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_meeting_loading, parent, false)) {
            };
        }
        return new MeetingViewHolder(inflater.inflate(R.layout.item_meeting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Meeting meeting = meetings.get(position);
        // Loading rows have nothing to bind.
        if (meeting == null) {
            return;
        }
        MeetingViewHolder row = (MeetingViewHolder) holder;
        row.title.setText(meeting.getTitle());
        row.type.setText(meeting.getTypeTitle());
        // The range needs both ends. With either end missing the date is blanked, so a recycled
        // row does not show an older meeting's date.
        if (meeting.getBeginAt() != null && meeting.getEndAt() != null) {
            row.date.setText(DateUtils.formatDateRange(activity, meeting.getBeginAt().getTime(),
                    meeting.getEndAt().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        } else {
            row.date.setText("");
        }
        // A null or unparsable color, such as a name Color.parseColor does not know, leaves the
        // stripe light gray.
        int color = Color.LTGRAY;
        try {
            color = Color.parseColor(meeting.getColor());
        } catch (Exception ignored) {
        }
        row.color.setBackgroundColor(color);
        // The listener captures the meeting bound here, so the row opens that meeting;
        // MeetingDetailsActivity gets only its id.
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MeetingDetailsActivity.class);
                intent.putExtra(MeetingDetailsActivity.PARAM_MEETING_ID, meeting.getId());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return meetings.size();
    }

    private static class MeetingViewHolder extends RecyclerView.ViewHolder {
        final View color;
        final TextView title;
        final TextView date;
        final TextView type;

        MeetingViewHolder(View view) {
            super(view);
            color = view.findViewById(R.id.view_color);
            title = view.findViewById(R.id.txt_title);
            date = view.findViewById(R.id.txt_date);
            type = view.findViewById(R.id.txt_type);
        }
    }
}
