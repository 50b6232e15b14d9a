// Stand-in for the Facebook SDK's LoginResult (no registry serves it); the project reads nothing from it.
package com.facebook.login;

/**
 * Empty here; the SDK's carries the token.
 */
public final class LoginResult {
    LoginResult() { }
}
