package com.renvatro.android.smartpanicsNG.features.home;

/**
 * Posted on the EventBus when a new login configuration was stored outside the home screen.
 */
public class CheckConfigurationChangeEvent {
}
