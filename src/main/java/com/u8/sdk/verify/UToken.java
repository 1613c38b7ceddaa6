package com.u8.sdk.verify;

/**
 * The token of a verified login.
 */
public class UToken {
}
