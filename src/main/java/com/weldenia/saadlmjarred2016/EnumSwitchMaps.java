/*
 * Builds four static int arrays, one each for PlayMode, PlaylistStatus, PlayerState and
 * RepeatMode, indexed by constant ordinal. Each array maps the listed constants to case numbers
 * starting at 1. All four are filled once in the static initializer when the class is first used,
 * and never change afterwards in this code.
 */
package com.weldenia.saadlmjarred2016;

final class EnumSwitchMaps
{

    EnumSwitchMaps()
    {
    }

    /**
     * Each array is sized from values(), so every constant has a slot. Constants not assigned
     * below keep the default 0; for example, any PlayMode other than SEQUENTIAL or SHUFFLE reads
     * 0.
     */
    static final int $SwitchMap$com$weldenia$saadlmjarred2016$PlayMode[] = new int[PlayMode.values().length];
    static final int $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus[];
    static final int $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState[];
    static final int $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode[];

    static 
    {
        // Every assignment has its own try block, so a constant missing at run time raises
        // NoSuchFieldError for that slot only: it stays 0 and the remaining slots are still
        // filled.
        try
        {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayMode[PlayMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayMode[PlayMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }

        // Only the three error statuses get numbers (ERROR_SAVING 1, ERROR_LOADING 2,
        // ERROR_EXPANDING 3); every other PlaylistStatus maps to 0.
        $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }

        // The numbers follow the listed order Preparing, Stopped, Playing, Paused as 1 to 4,
        // whatever the constants' own ordinals are.
        $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$weldenia$saadlmjarred2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError _ex) { }

        // OFF, ONE_TRACK and ALL_TRACKS become 1, 2 and 3.
        $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$weldenia$saadlmjarred2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
    }
}
