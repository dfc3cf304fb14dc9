package com.ellelor.communication.ins;

/**
 * Stand-in for the device library's authentication key generator: the key that a cuff's
 * identification answers with is the maker's and is not in the tree, so none is made here, and
 * an identification that needs it fails.
 */
public class GenerateKap {

    public byte[] getKa(String mac) {
        throw new UnsupportedOperationException("no device authentication key for " + mac);
    }
}
