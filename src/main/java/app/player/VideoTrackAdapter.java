package app.player;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.player.R;

import java.util.ArrayList;

/**
 * Rows of the audio track panel (PlayerFragment calls the audio tracks "video" tracks): the
 * highlighted row (initiallySelected) is drawn white, the others dimmed; the track in use is
 * marked with a dot.
 */
public class VideoTrackAdapter extends RecyclerView.Adapter<VideoTrackAdapter.Holder> {
    private final Context context;
    private final ArrayList<AudioTrack> tracks;

    public VideoTrackAdapter(Context context, ArrayList<AudioTrack> tracks) {
        this.context = context;
        this.tracks = tracks;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.track_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AudioTrack track = tracks.get(position);
        holder.bind(track.getLabel(), track.getInitiallySelected(), track.getSelected());
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView label;
        final View mark;

        Holder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.track_label);
            mark = itemView.findViewById(R.id.track_selected);
        }

        void bind(String text, boolean highlighted, boolean selected) {
            label.setText(text);
            label.setTextColor(highlighted ? Color.WHITE : 0xABFFFFFF);
            mark.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
