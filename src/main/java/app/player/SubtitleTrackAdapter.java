/*
 * Shows SubtitleTrack entries in a RecyclerView, reusing VideoTrackAdapter's Holder and the
 * track_item layout, so each row gets a label, a highlight flag and a selected flag.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.player.R;

import java.util.ArrayList;

/** Rows of the subtitle panel, drawn like the audio track rows. */
public class SubtitleTrackAdapter extends RecyclerView.Adapter<VideoTrackAdapter.Holder> {
    private final Context context;
    private final ArrayList<SubtitleTrack> tracks;

    public SubtitleTrackAdapter(Context context, ArrayList<SubtitleTrack> tracks) {
        this.context = context;
        // Keeps the caller's list itself, not a copy; the caller must notify the adapter after
        // changing it.
        this.tracks = tracks;
    }

    @Override
    public VideoTrackAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoTrackAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.track_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoTrackAdapter.Holder holder, int position) {
        SubtitleTrack track = tracks.get(position);
        // getLabel falls back to the language, then the index, when a track has no label.
        holder.bind(track.getLabel(), track.getInitiallySelected(), track.getSelected());
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }
}
