/*
 * Declares an empty final class whose instances carry no fields.
 */
package com.brinerio.events;

public final class RefreshTriggerServiceEvent {
    
}
