// Stand-in for the channel SDK: the game's screen orientation.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE
}
