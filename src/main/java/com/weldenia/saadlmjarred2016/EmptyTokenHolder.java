/*
 * Holds one shared EmptyToken, created when this class is initialized.
 */
package com.weldenia.saadlmjarred2016;

final class EmptyTokenHolder {
    public static final EmptyToken INSTANCE = new EmptyToken((byte) 0);
}
