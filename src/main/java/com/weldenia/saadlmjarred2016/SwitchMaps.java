/*
 * Lookup tables that turn the ordinal of an enum constant into a fixed case number for PlayMode,
 * PlaylistStatus, PlayerState and RepeatMode. Each array has one slot per constant; the listed
 * constants get 1, 2, 3 and so on, and any other slot stays 0.
 */
package com.weldenia.saadlmjarred2016;

final class SwitchMaps {
    /**
     * Sized at its declaration; the other three arrays are created inside the static block just
     * before they are filled.
     */
    static final int[] $SwitchMap$com$weldenia$saadlmjarred2016$PlayMode = new int[PlayMode.values().length];
    static final int[] $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus;
    static final int[] $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState;
    static final int[] $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode;

    static {
        // Each store sits in its own try, so a constant missing at run time raises
        // NoSuchFieldError, leaves its slot at 0 and lets the remaining entries still fill.
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayMode[PlayMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayMode[PlayMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        // The error states map to 1 for saving, 2 for loading and 3 for expanding.
        $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        // For example, the slot at PlayerState.Paused.ordinal() holds 4, and a constant not named
        // here reads back 0.
        $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
