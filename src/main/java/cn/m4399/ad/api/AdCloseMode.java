package cn.m4399.ad.api;

/**
 * How an ad may be closed.
 */
public class AdCloseMode {
    public static class VideoCloseMode extends AdCloseMode {
        /** Whether the video may be closed before its countdown ends. */
        public final boolean closable;

        public VideoCloseMode(boolean closable) {
            this.closable = closable;
        }
    }
}
