/*
 * Declares an empty final model class with no fields or methods.
 */
package com.brinerio.models;

public final class AmountX {
    
}
