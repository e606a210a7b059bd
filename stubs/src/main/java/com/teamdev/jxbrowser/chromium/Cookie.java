// Stands in for the embedded browser engine's API (outside code, not served): a cookie the page wants to set.
package com.teamdev.jxbrowser.chromium;

public class Cookie {
}
