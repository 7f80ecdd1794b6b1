/*
 * Typed SendApduTask for RecoverSessionApdu whose reply is parsed as a StartSessionRsp, the same
 * response type StartSessionTask produces, and checked for success by execute.
 */
package com.veltator.uwb.vendorservice.se.tasks;

import com.veltator.uwb.vendorservice.se.OmapiInterface;
import com.veltator.uwb.vendorservice.se.apdus.RecoverSessionApdu;
import com.veltator.uwb.vendorservice.se.rsp.StartSessionRsp;

public class RecoverSessionTask extends SendApduTask<RecoverSessionApdu, StartSessionRsp> {
  public RecoverSessionTask(OmapiInterface omapi) {
    super(omapi);
  }

  @Override
  protected StartSessionRsp parseRsp(byte[] responseBytes) {
    return new StartSessionRsp(responseBytes);
  }
}
