/*
 * Type with no fields, made through the package-private byte constructor, which ignores its
 * argument.
 */
package com.weldenia.saadlmjarred2016;

public final class EmptyToken {
    private EmptyToken() {
    }

    EmptyToken(byte b) {
        this();
    }
}
