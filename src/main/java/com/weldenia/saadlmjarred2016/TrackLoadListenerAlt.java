package com.weldenia.saadlmjarred2016;

/**
 * Passes a loaded track on to Audio91942.handleLoadedTrack; errors only record their target.
 */
final class TrackLoadListenerAlt
implements TrackCallback
{

    TrackLoadListenerAlt(Audio91942 audio91942, AudioItem audioitem)
    {
        player = audio91942;
        track = audioitem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedtrack)
    {
        player.showTrackInfoOnUi(track, loadedtrack);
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
            player.lastBad7Html = target;
            break;
        default:
            break;
        }
    }

    final Audio91942 player;
    final AudioItem track;
}
