/*
 * Fills four int tables, one per enum, indexed by a constant's ordinal and holding a case number
 * from 1 upward; slots for unlisted constants keep 0. The tables are filled once, in the static
 * block, when the class is first initialized.
 */
package com.weldenia.saadlmjarred2016;

// Maps enum ordinals to switch case indices.
final class EnumSwitchMaps2
{
    /**
     * Sized by values().length, so every ordinal is a valid index; the other three tables are
     * allocated inside the static block.
     */
    static final int[] $SwitchMap$com$weldenia$saadlmjarred2016$PlayMode = new int[PlayMode.values().length];
    static final int[] $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus;
    static final int[] $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState;
    static final int[] $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode;

    static
    {
        // Each store has its own try, so a constant missing from the enum at run time raises
        // NoSuchFieldError for that slot only and initialization still completes. Example: if
        // SHUFFLE had ordinal 1, slot 1 would hold 2.
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayMode[PlayMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayMode[PlayMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Allocated just before its entries are written; each later table follows the same order.
        $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }

    /**
     * Holds no instance state; the tables are static.
     */
    EnumSwitchMaps2()
    {
    }
}
