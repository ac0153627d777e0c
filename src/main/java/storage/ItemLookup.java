package storage;

import android.content.Context;

import app.data.model.Playlist;

import com.zalvilin.databasemanager.TVDatabase;

public class ItemLookup {
	
	private static ItemLookup instance;
	private Context context;

	private ItemLookup(final Context context) {
		this.context = context;
	}

	/**
	 * The first call's context is kept for the process; contexts passed later are ignored.
	 */
	public static ItemLookup getInstance(final Context context) {
		if (instance == null) {
			instance = new ItemLookup(context);
		}
		return instance;
	}

	/**
	 * Looks up a playlist by its id through the series history DAO; returns whatever the DAO returns when
	 * nothing matches.
	 */
	public Playlist getItem(int playlistId) {
		return TVDatabase.getDatabase(context).getSeriesHistoryDao().findById(playlistId);
	}

}
