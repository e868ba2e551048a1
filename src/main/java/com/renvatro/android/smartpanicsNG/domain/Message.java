package com.renvatro.android.smartpanicsNG.domain;

/**
 * EventBus event: a new inbox message arrived by push.
 */
public class Message {
}
