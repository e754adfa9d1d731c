// Stand-in for the channel SDK: the base of the receivers whose @Subscribe methods get its events.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
