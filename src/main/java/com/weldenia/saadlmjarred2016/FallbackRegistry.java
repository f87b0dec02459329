package com.weldenia.saadlmjarred2016;

/**
 * The owner of the fallback networks' FallbackConfig entries; it holds none here.
 */
final class FallbackRegistry {
}
