/*
 * Shared send-and-check path for APDU tasks: execute serializes the command with toByteArray,
 * sends it through the OmapiInterface, lets the subclass's parseRsp build the typed response, and
 * returns that response only when isSuccess holds.
 */
package com.veltator.uwb.vendorservice.se.tasks;

import com.veltator.uwb.vendorservice.se.OmapiInterface;
import com.veltator.uwb.vendorservice.se.apdus.Apdu;
import com.veltator.uwb.vendorservice.se.exceptions.SeException;
import com.veltator.uwb.vendorservice.se.exceptions.UsraException;
import com.veltator.uwb.vendorservice.se.rsp.Rsp;

public abstract class SendApduTask<T extends Apdu, U extends Rsp> {
  private final OmapiInterface mOmapi;

  public SendApduTask(OmapiInterface omapi) {
    mOmapi = omapi;
  }

  public U execute(T apdu) throws SeException, UsraException {
    byte[] responseBytes = mOmapi.sendApdu(apdu.toByteArray());
    U rsp = parseRsp(responseBytes);
    // A failed status becomes a UsraException carrying the value of getResult.
    if (!rsp.isSuccess()) {
      throw new UsraException(rsp.getResult());
    }
    return rsp;
  }

  protected abstract U parseRsp(byte[] responseBytes);
}
