package com.weldenia.saadlmjarred2016;

/**
 * Told by a fallback network about its ad load; no network here loads one.
 */
interface FallbackCallback {
}
