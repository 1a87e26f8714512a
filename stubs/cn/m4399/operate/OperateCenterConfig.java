/*
 * Keeps game center settings in public fields; the Builder's setters write into one config object
 * that build returns as is, and the Context argument is ignored.
 */
package cn.m4399.operate;

import android.content.Context;

/** Stand-in for the 4399 game center's configuration: keeps what the builder was given. */
public class OperateCenterConfig {
    public enum PopLogoStyle {POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO, POPLOGOSTYLE_THREE, POPLOGOSTYLE_FOUR}

    public enum PopWinPosition {POS_LEFT, POS_TOP, POS_RIGHT, POS_BOTTOM}

    public boolean debugEnabled;
    public int orientation;
    public PopLogoStyle popLogoStyle;
    public PopWinPosition popWinPosition;
    public boolean supportExcess;
    public String gameKey;
    public boolean smEnable;

    public static class Builder {
        private final OperateCenterConfig config = new OperateCenterConfig();

        public Builder(Context context) {
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            config.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setOrientation(int orientation) {
            config.orientation = orientation;
            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle style) {
            config.popLogoStyle = style;
            return this;
        }

        public Builder setPopWinPosition(PopWinPosition position) {
            config.popWinPosition = position;
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            config.supportExcess = supportExcess;
            return this;
        }

        public Builder setGameKey(String gameKey) {
            config.gameKey = gameKey;
            return this;
        }

        public Builder setSMEnable(boolean smEnable) {
            config.smEnable = smEnable;
            return this;
        }

        public OperateCenterConfig build() {
            return config;
        }
    }
}
