// Stand-in for the channel SDK: thrown when a call comes before the SDK is initialised.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
