/*
 * Stand-in for the TOP Android SDK's sign-in exception; the real SDK is not served by any
 * registry here.
 */
package com.taobao.top.android.auth;

public class AuthException extends Exception {
}
