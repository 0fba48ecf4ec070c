/*
 * Stand-in for the TOP Android SDK's sign-in error; the real SDK is not served by any registry
 * here.
 */
package com.taobao.top.android.auth;

public class AuthError {
}
