package app.player;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

import app.data.model.Playlist;
import app.timeshift.BaseTimeshiftStream;
import app.timeshift.HlsTimeshiftStream;
import app.timeshift.LiveTimeshiftStream;
import app.timeshift.M3uTimeshiftStream;
import app.timeshift.ModernLiveStream;

import media.hls.HlsCachePlaylist;

import stream.StreamSource;

import xtream.catchup.CatchupStream;
import xtream.catchup.ScheduledTask;

/**
 * Builds the media source PlayerController plays once a loader or catch-up task is ready. A loader
 * with an HLS cache playlist (MODERN, RTC, M3U over HLS) is played from its main.m3u8 through that
 * cache, so segments come from disk behind the live edge; an ffmpeg-written one (CLASSIC) is read as
 * plain files.
 */
public class MediaSourceFactory {
    private static MediaSourceFactory instance;
    private final Context context;

    private MediaSourceFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaSourceFactory getInstance(Context context) {
        if (instance == null) {
            instance = new MediaSourceFactory(context);
        }
        return instance;
    }

    public MediaSource createTimeshiftSource(BaseTimeshiftStream loader) {
        HlsCachePlaylist cache = cachePlaylistOf(loader);
        DataSource.Factory files = cache != null ? cache.getProxy() : new DefaultDataSource.Factory(context);
        return hls(files, "file://" + loader.getPlaylistPath());
    }

    public MediaSource createCatchupSource(ScheduledTask task) {
        HlsCachePlaylist cache = null;
        if (task instanceof CatchupStream && ((CatchupStream) task).getFetcher() != null) {
            cache = ((CatchupStream) task).getFetcher().getBuilder();
        }
        if (cache != null) {
            return hls(cache.getProxy(), "file://" + task.getOutputDir() + "/main.m3u8");
        }
        // CLASSIC and Stalker: the provider's URL is played directly (.ts progressive, .m3u8 HLS).
        String url = task.getResolvedUrl() != null ? task.getResolvedUrl() : task.getUrl();
        return new DefaultMediaSourceFactory(http()).createMediaSource(MediaItem.fromUri(url));
    }

    /** EBOX gives a playable URL; its type (HLS or progressive) is taken from the URL. */
    public MediaSource createEboxLiveSource(String url, String streamId, Playlist playlist) {
        return new DefaultMediaSourceFactory(http()).createMediaSource(MediaItem.fromUri(url));
    }

    public MediaSource createEboxCatchupSource(String url, String streamId, Playlist playlist, StreamSource startWith) {
        return new DefaultMediaSourceFactory(http()).createMediaSource(MediaItem.fromUri(url));
    }

    private MediaSource hls(DataSource.Factory factory, String uri) {
        return new HlsMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri));
    }

    private DataSource.Factory http() {
        return new DefaultDataSource.Factory(context, new DefaultHttpDataSource.Factory().setUserAgent("com.tv.player").setAllowCrossProtocolRedirects(true));
    }

    private static HlsCachePlaylist cachePlaylistOf(BaseTimeshiftStream loader) {
        if (loader instanceof LiveTimeshiftStream) {
            return ((LiveTimeshiftStream) loader).getModernStream();
        } else if (loader instanceof ModernLiveStream) {
            return ((ModernLiveStream) loader).getSegmentQueue();
        } else if (loader instanceof HlsTimeshiftStream) {
            return ((HlsTimeshiftStream) loader).getFetcher() != null ? ((HlsTimeshiftStream) loader).getFetcher().getSegmentQueue() : null;
        } else if (loader instanceof M3uTimeshiftStream) {
            return ((M3uTimeshiftStream) loader).getPlaylistFetcher() != null ? ((M3uTimeshiftStream) loader).getPlaylistFetcher().getSegmentQueue() : null;
        }
        return null;
    }
}
