// Stand-in for the Facebook SDK 3.x HttpMethod (sign-in services are not rebuilt).
package com.facebook;

public enum HttpMethod {
    GET
}
