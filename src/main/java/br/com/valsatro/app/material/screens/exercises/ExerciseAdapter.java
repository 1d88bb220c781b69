/*
 * Adapter for a diary day's ExercisesLog list. setListView swaps the list, context and listener
 * together and redraws every row. The adapter never mutates the list, so a removal done by the
 * caller appears only after setListView or another notify call.
 */
package br.com.valsatro.app.material.screens.exercises;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.screens.diary.ExercisesLog;
import br.com.valsatro.app.util.TNUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a diary day's exercises: description and duration. The delete button hands the row's
 * position in the given list to the listener, which confirms and removes it.
 */
public class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.ExerciseViewHolder> {

    public interface DeleteExerciseClickListener {
        void exerciseDeleteClick(int position);
    }

    /**
     * Empty until setListView, so no rows are shown before then.
     */
    private List<ExercisesLog> exercises = new ArrayList<>();
    private Context context;
    private DeleteExerciseClickListener listener;

    public void setListView(List<ExercisesLog> exercises, Context context, DeleteExerciseClickListener listener) {
        // A null list becomes empty, so getItemCount returns 0 instead of throwing.
        this.exercises = exercises != null ? exercises : new ArrayList<ExercisesLog>();
        this.context = context;
        this.listener = listener;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ExerciseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // If setListView was given no context, the parent's context is used.
        Context inflateContext = context != null ? context : parent.getContext();
        return new ExerciseViewHolder(LayoutInflater.from(inflateContext).inflate(R.layout.exercise_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ExerciseViewHolder holder, int position) {
        ExercisesLog exercise = exercises.get(position);
        holder.description.setText(exercise.getExerciseDetail().getDescription());
        // The duration is a double in minutes, narrowed to float for the formatter.
        holder.duration.setText(TNUtil.INSTANCE.formatDuration((float) exercise.getDuration()));
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because rows can shift after binding.
                // NO_POSITION means the row is mid-change, and that click is dropped.
                int at = holder.getAdapterPosition();
                if (listener != null && at != RecyclerView.NO_POSITION) {
                    listener.exerciseDeleteClick(at);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }

    /**
     * Views are looked up once per holder and reused on each bind.
     */
    static class ExerciseViewHolder extends RecyclerView.ViewHolder {
        final TextView description;
        final TextView duration;
        final View delete;

        ExerciseViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.text_exercise_description);
            duration = itemView.findViewById(R.id.text_exercise_duration);
            delete = itemView.findViewById(R.id.image_delete_exercise);
        }
    }
}
