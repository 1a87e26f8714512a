/*
 * Background task that opens the first path with MediaMetadataRetriever and returns [duration,
 * width, height] as parsed integers. The retriever is released whether reading succeeds or fails.
 */
package cn.m4399.ad.support.videoplay;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads a video's duration (ms), width and height; the result is null when the video can't be
 * read.
 */
public class VideoMetaTask extends AsyncTask<String, Void, Integer[]> {
    @Override
    protected Integer[] doInBackground(String... paths) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // http and https sources use the header-map overload meant for remote data; anything
            // else is treated as a local path.
            if (paths[0].startsWith("http")) {
                retriever.setDataSource(paths[0], new HashMap<String, String>());
            } else {
                retriever.setDataSource(paths[0]);
            }
            return new Integer[]{
                    Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)),
                    Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))};
        } catch (Exception e) {
            // Also reached when a key is absent: extractMetadata gives null, and Integer.valueOf
            // then throws NumberFormatException.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
    }
}
