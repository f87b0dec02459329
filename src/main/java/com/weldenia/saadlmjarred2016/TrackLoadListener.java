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

    final Audio91941 player;
    final AudioItem track;
}
