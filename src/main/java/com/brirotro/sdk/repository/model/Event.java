package com.brirotro.sdk.repository.model;

/**
 * Base of the event payloads the SDK records (WellnessProcessed). It adds no state of its own.
 */
public class Event {
}
