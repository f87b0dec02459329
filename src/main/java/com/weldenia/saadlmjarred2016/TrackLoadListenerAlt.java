package com.weldenia.saadlmjarred2016;

/**
 * Passes a loaded track on to Audio91942.showTrackInfoOnUi; errors only record their target.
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
        // Codes -3 and -1 store the target in lastBad7Html; every other code leaves it unchanged.
        switch(errorCode)
        {
        case TrackLoadTask.ERROR_NOT_STATUS_LINE:
        case TrackLoadTask.ERROR_NO_ANSWER:
            player.lastBad7Html = target;
            break;
        default:
            break;
        }
    }

    final Audio91942 player;
    final AudioItem track;
}
