package com.ellelor.communication.ins;

import com.ellelor.communication.base.protocol.BaseCommProtocol;

/** An instruction set that hands out the protocol it frames its commands with. */
interface GetBaseCommProtocolCallback {

    BaseCommProtocol getBaseCommProtocol();
}
