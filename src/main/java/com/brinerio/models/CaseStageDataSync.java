/*
 * Declares an empty final class with no fields or methods.
 */
package com.brinerio.models;

public final class CaseStageDataSync {
    
}
