// Stand-in for the hamiapps SDK: thrown when the AM client app is not installed.
package net.emome.hamiapps.sdk.exception;

public class AMNotFoundException extends Exception {
}
