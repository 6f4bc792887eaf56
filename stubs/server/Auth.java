/*
 * Stand-in for the app's backend: how an action treats the caller's token.
 */
package server;

/**
 * NONE ignores the token; OPTIONAL answers without one but refuses a token it does not know;
 * REQUIRED refuses a missing or unknown token. A refusal is the ACCESS_TOKEN_INVALID answer.
 */
public enum Auth {
    NONE,
    OPTIONAL,
    REQUIRED
}
