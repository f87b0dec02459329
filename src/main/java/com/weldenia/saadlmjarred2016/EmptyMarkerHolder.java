/*
 * Holds one shared EmptyMarker, created when this class is initialized.
 */
package com.weldenia.saadlmjarred2016;

final class EmptyMarkerHolder {
    public static final EmptyMarker INSTANCE = new EmptyMarker((byte) 0);
}
