// Stand-in for the hamiapps SDK: thrown when the device gives no IMEI.
package net.emome.hamiapps.sdk.exception;

public class NoIMEIException extends Exception {
}
