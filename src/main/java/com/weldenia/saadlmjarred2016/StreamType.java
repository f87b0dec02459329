package com.weldenia.saadlmjarred2016;

enum StreamType { STREAM }
