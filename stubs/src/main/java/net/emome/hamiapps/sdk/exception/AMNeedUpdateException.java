// Stand-in for the hamiapps SDK: thrown when the installed AM client app is older than the SDK accepts.
package net.emome.hamiapps.sdk.exception;

public class AMNeedUpdateException extends Exception {
}
