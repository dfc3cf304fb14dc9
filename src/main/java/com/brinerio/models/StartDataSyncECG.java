/*
 * Has no fields, so creating one records nothing except the type itself.
 */
package com.brinerio.models;

public final class StartDataSyncECG {
    public StartDataSyncECG() {
    }
}
