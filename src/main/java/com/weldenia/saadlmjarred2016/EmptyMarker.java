/*
 * Type with no fields, made through the package-private byte constructor, which ignores its
 * argument.
 */
package com.weldenia.saadlmjarred2016;

public final class EmptyMarker {
    private EmptyMarker() {
    }

    EmptyMarker(byte b) {
        this();
    }
}
