package com.weldenia.saadlmjarred2016;

/**
 * Passes a loaded track on to Audio91941.postTrackInfo; errors only record their target.
 */
final class TrackLoadListener
implements TrackCallback
{

    TrackLoadListener(Audio91941 audio91941, AudioItem audioitem)
    {
        player = audio91941;
        track = audioitem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedtrack)
    {
        Audio91941.postTrackInfo(player, track, loadedtrack);
    }

    @Override
    public final void onError(String target, int errorCode)
    {
        String message = "onError: " + errorCode + " for: " + target;
        // Codes -3 and -1 store the target in lastHtml; every other code leaves it unchanged.
        switch(errorCode)
        {
        case -3:
        case -1:
            player.lastHtml = target;
            break;
        default:
            break;
        }
    }

    final Audio91941 player;
    final AudioItem track;
}
