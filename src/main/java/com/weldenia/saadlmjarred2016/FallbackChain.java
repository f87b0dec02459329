/*
 * Coordinates fallback ad networks through static state shared by every instance.
 * showNextFallbackNetwork advances a shared index, picks a network, links it to this chain and
 * shows it inside a container found in the given view, while resetFallbackIndex rewinds the index.
 * The static onActivity methods pass lifecycle events to each network field that is non-null, in
 * one fixed order. Of those fields, this class creates only the LeadBolt one, and only while
 * leadBoltEnabled is true; with the flag false, as declared, no network is chosen and nothing is
 * shown.
 */
package com.weldenia.saadlmjarred2016;

import android.app.Activity;
import android.view.View;

/**
 * Holds the fallback ad networks, forwards activity lifecycle calls to them
 * and picks the next fallback network to show.
 */
public final class FallbackChain
implements FallbackController {
    /**
     * These fields are static, so every FallbackChain instance shares them and the index. They are
     * private, and this class assigns only leadBoltNetwork, lazily in showNextFallbackNetwork. The
     * other fields stay null here.
     */
    private static LifecycleNetworkB lifecycleNetworkB;
    /**
     * Each field holds at most one instance per process, shared by all chains; every forwarder
     * checks a field for null before using it.
     */
    private static LifecycleNetworkC lifecycleNetworkC;
    private static LifecycleNetworkE lifecycleNetworkE;
    private static LifecycleNetworkF lifecycleNetworkF;
    private static DisabledNetworkA disabledNetworkA;
    private static LifecycleNetworkD lifecycleNetworkD;
    private static LeadBoltNetwork leadBoltNetwork;
    private static LifecycleNetworkA lifecycleNetworkA;
    private static DisabledNetworkD disabledNetworkD;
    private static LifecycleNetworkG lifecycleNetworkG;
    private static DisabledNetworkE disabledNetworkE;
    private static LifecycleNetworkH lifecycleNetworkH;
    private static DisabledNetworkC disabledNetworkC;
    private static DisabledNetworkB disabledNetworkB;
    private static LifecycleNetworkI lifecycleNetworkI;
    /**
     * Index of the last network tried. showNextFallbackNetwork increments it before searching, so
     * after a reset the search starts at 1, not 0.
     */
    private static int fallbackIndex;
    /**
     * Compile-time constant false. It gates the single network that showNextFallbackNetwork can
     * select and feeds the bound computed in the static block.
     */
    private static final boolean leadBoltEnabled = false;
    /**
     * Upper bound for the search index. The static block sets it to 9 whether or not LeadBolt is
     * enabled, since max(1, 9) and max(0, 9) are both 9.
     */
    private static final int maxFallbackIndex;

    /**
     * Rewinds the shared index so the next showNextFallbackNetwork call starts its search at 1
     * again; because the index is static, this affects every instance.
     */
    @Override
    public final void resetFallbackIndex() {
        fallbackIndex = 0;
    }

    @Override
    public final void showNextFallbackNetwork(Activity activity, View networkView) {
        // A null view leaves nowhere to place a network, so the call returns before the index
        // moves.
        if (networkView == null) {
            return;
        }
        FallbackNetwork chosenNetwork;
        // The index advances once per call even when no network is found. For example, from 0 the
        // next call stores 1, and once the index reaches 9 every later search starts at 10, above
        // the bound, and ends at once.
        int n = fallbackIndex + 1;
        fallbackIndex = n;
        // Scans indices from n up to maxFallbackIndex and skips each one that no network claims;
        // running past the bound leaves chosenNetwork null.
        while (true) {
            if (n > maxFallbackIndex) {
                // The index keeps the value stored before the loop.
                chosenNetwork = null;
                break;
            }
            // only LeadBolt can be chosen, and only while it is enabled
            if (!leadBoltEnabled || n != -1) {
                ++n;
                continue;
            }
            // Records the accepted index so the next call resumes after it.
            fallbackIndex = n;
            // Created lazily on its first selection and then reused by later calls and by the
            // lifecycle forwarders, which see it once it is non-null.
            if (leadBoltNetwork == null) {
                leadBoltNetwork = new LeadBoltNetwork();
            }
            chosenNetwork = leadBoltNetwork;
            break;
        }
        // The chosen network gets a back-reference to this chain and is marked enabled before its
        // container is looked up, so both stay set even if the lookup then fails.
        if (chosenNetwork != null) {
            chosenNetwork.chain = this;
            chosenNetwork.enabled = true;
        }
        if (chosenNetwork != null) {
            // The container is found inside networkView by the network's own id. A missing
            // container ends the call without showing anything, and the boolean that show returns
            // is ignored.
            View container = ViewLookup.findView(networkView, chosenNetwork.getContainerId());
            if (container == null) {
                return;
            }
            chosenNetwork.show(activity, container);
        }
    }

    static {
        // Runs once at class initialization; with leadBoltEnabled false this is max(0, 9), which
        // gives 9.
        maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 9);
    }

    static void reset() {
    }

    static void checkNetworks() {
        if (lifecycleNetworkB != null) {
            LifecycleNetworkB network = lifecycleNetworkB;
        }
        if (lifecycleNetworkC != null) {
            LifecycleNetworkC network = lifecycleNetworkC;
        }
        if (lifecycleNetworkE != null) {
            LifecycleNetworkE network = lifecycleNetworkE;
        }
        if (lifecycleNetworkF != null) {
            LifecycleNetworkF network = lifecycleNetworkF;
        }
        if (disabledNetworkA != null) {
            DisabledNetworkA network = disabledNetworkA;
        }
        if (lifecycleNetworkD != null) {
            LifecycleNetworkD network = lifecycleNetworkD;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (lifecycleNetworkA != null) {
            LifecycleNetworkA network = lifecycleNetworkA;
        }
        if (disabledNetworkD != null) {
            DisabledNetworkD network = disabledNetworkD;
        }
        if (lifecycleNetworkG != null) {
            LifecycleNetworkG network = lifecycleNetworkG;
        }
        if (disabledNetworkE != null) {
            DisabledNetworkE network = disabledNetworkE;
        }
        if (lifecycleNetworkH != null) {
            LifecycleNetworkH network = lifecycleNetworkH;
        }
        if (disabledNetworkC != null) {
            DisabledNetworkC network = disabledNetworkC;
        }
        if (disabledNetworkB != null) {
            DisabledNetworkB network = disabledNetworkB;
        }
        if (lifecycleNetworkI != null) {
            LifecycleNetworkI network = lifecycleNetworkI;
        }
    }

    static void checkNetworksAgain() {
        if (lifecycleNetworkB != null) {
            LifecycleNetworkB network = lifecycleNetworkB;
        }
        if (lifecycleNetworkC != null) {
            LifecycleNetworkC network = lifecycleNetworkC;
        }
        if (lifecycleNetworkE != null) {
            LifecycleNetworkE network = lifecycleNetworkE;
        }
        if (lifecycleNetworkF != null) {
            LifecycleNetworkF network = lifecycleNetworkF;
        }
        if (disabledNetworkA != null) {
            DisabledNetworkA network = disabledNetworkA;
        }
        if (lifecycleNetworkD != null) {
            LifecycleNetworkD network = lifecycleNetworkD;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (lifecycleNetworkA != null) {
            LifecycleNetworkA network = lifecycleNetworkA;
        }
        if (disabledNetworkD != null) {
            DisabledNetworkD network = disabledNetworkD;
        }
        if (lifecycleNetworkG != null) {
            LifecycleNetworkG network = lifecycleNetworkG;
        }
        if (disabledNetworkE != null) {
            DisabledNetworkE network = disabledNetworkE;
        }
        if (lifecycleNetworkH != null) {
            LifecycleNetworkH network = lifecycleNetworkH;
        }
        if (disabledNetworkC != null) {
            DisabledNetworkC network = disabledNetworkC;
        }
        if (disabledNetworkB != null) {
            DisabledNetworkB network = disabledNetworkB;
        }
        if (lifecycleNetworkI != null) {
            LifecycleNetworkI network = lifecycleNetworkI;
        }
    }

    /**
     * Calls onActivityResumed on each non-null network field, in the same order that the pause and
     * destroy forwarders use. Null fields are skipped, so when no network exists the call does
     * nothing.
     */
    static void onActivityResumed(Activity activity) {
        if (lifecycleNetworkB != null) {
            lifecycleNetworkB.onActivityResumed(activity);
        }
        if (lifecycleNetworkC != null) {
            lifecycleNetworkC.onActivityResumed(activity);
        }
        if (lifecycleNetworkE != null) {
            lifecycleNetworkE.onActivityResumed(activity);
        }
        if (lifecycleNetworkF != null) {
            lifecycleNetworkF.onActivityResumed(activity);
        }
        if (disabledNetworkA != null) {
            disabledNetworkA.onActivityResumed(activity);
        }
        if (lifecycleNetworkD != null) {
            lifecycleNetworkD.onActivityResumed(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityResumed(activity);
        }
        if (lifecycleNetworkA != null) {
            lifecycleNetworkA.onActivityResumed(activity);
        }
        if (disabledNetworkD != null) {
            disabledNetworkD.onActivityResumed(activity);
        }
        if (lifecycleNetworkG != null) {
            lifecycleNetworkG.onActivityResumed(activity);
        }
        if (disabledNetworkE != null) {
            disabledNetworkE.onActivityResumed(activity);
        }
        if (lifecycleNetworkH != null) {
            lifecycleNetworkH.onActivityResumed(activity);
        }
        if (disabledNetworkC != null) {
            disabledNetworkC.onActivityResumed(activity);
        }
        if (disabledNetworkB != null) {
            disabledNetworkB.onActivityResumed(activity);
        }
        if (lifecycleNetworkI != null) {
            lifecycleNetworkI.onActivityResumed(activity);
        }
    }

    /**
     * Pause counterpart of onActivityResumed, with the same order and the same null checks.
     */
    static void onActivityPaused(Activity activity) {
        if (lifecycleNetworkB != null) {
            lifecycleNetworkB.onActivityPaused(activity);
        }
        if (lifecycleNetworkC != null) {
            lifecycleNetworkC.onActivityPaused(activity);
        }
        if (lifecycleNetworkE != null) {
            lifecycleNetworkE.onActivityPaused(activity);
        }
        if (lifecycleNetworkF != null) {
            lifecycleNetworkF.onActivityPaused(activity);
        }
        if (disabledNetworkA != null) {
            disabledNetworkA.onActivityPaused(activity);
        }
        if (lifecycleNetworkD != null) {
            lifecycleNetworkD.onActivityPaused(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityPaused(activity);
        }
        if (lifecycleNetworkA != null) {
            lifecycleNetworkA.onActivityPaused(activity);
        }
        if (disabledNetworkD != null) {
            disabledNetworkD.onActivityPaused(activity);
        }
        if (lifecycleNetworkG != null) {
            lifecycleNetworkG.onActivityPaused(activity);
        }
        if (disabledNetworkE != null) {
            disabledNetworkE.onActivityPaused(activity);
        }
        if (lifecycleNetworkH != null) {
            lifecycleNetworkH.onActivityPaused(activity);
        }
        if (disabledNetworkC != null) {
            disabledNetworkC.onActivityPaused(activity);
        }
        if (disabledNetworkB != null) {
            disabledNetworkB.onActivityPaused(activity);
        }
        if (lifecycleNetworkI != null) {
            lifecycleNetworkI.onActivityPaused(activity);
        }
    }

    /**
     * Destroy counterpart. The fields are not cleared afterwards, so the same instances still
     * receive later events.
     */
    static void onActivityDestroyed(Activity activity) {
        if (lifecycleNetworkB != null) {
            lifecycleNetworkB.onActivityDestroyed(activity);
        }
        if (lifecycleNetworkC != null) {
            lifecycleNetworkC.onActivityDestroyed(activity);
        }
        if (lifecycleNetworkE != null) {
            lifecycleNetworkE.onActivityDestroyed(activity);
        }
        if (lifecycleNetworkF != null) {
            lifecycleNetworkF.onActivityDestroyed(activity);
        }
        if (disabledNetworkA != null) {
            disabledNetworkA.onActivityDestroyed(activity);
        }
        if (lifecycleNetworkD != null) {
            lifecycleNetworkD.onActivityDestroyed(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityDestroyed(activity);
        }
        if (lifecycleNetworkA != null) {
            lifecycleNetworkA.onActivityDestroyed(activity);
        }
        if (disabledNetworkD != null) {
            disabledNetworkD.onActivityDestroyed(activity);
        }
        if (lifecycleNetworkG != null) {
            lifecycleNetworkG.onActivityDestroyed(activity);
        }
        if (disabledNetworkE != null) {
            disabledNetworkE.onActivityDestroyed(activity);
        }
        if (lifecycleNetworkH != null) {
            lifecycleNetworkH.onActivityDestroyed(activity);
        }
        if (disabledNetworkC != null) {
            disabledNetworkC.onActivityDestroyed(activity);
        }
        if (disabledNetworkB != null) {
            disabledNetworkB.onActivityDestroyed(activity);
        }
        if (lifecycleNetworkI != null) {
            lifecycleNetworkI.onActivityDestroyed(activity);
        }
    }
}
