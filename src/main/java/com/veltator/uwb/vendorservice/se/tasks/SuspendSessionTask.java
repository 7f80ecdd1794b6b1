/*
 * Typed SendApduTask for SuspendSessionApdu whose reply is kept as a plain Rsp, so callers get
 * only the success status and result.
 */
package com.veltator.uwb.vendorservice.se.tasks;

import com.veltator.uwb.vendorservice.se.OmapiInterface;
import com.veltator.uwb.vendorservice.se.apdus.SuspendSessionApdu;
import com.veltator.uwb.vendorservice.se.rsp.Rsp;

public class SuspendSessionTask extends SendApduTask<SuspendSessionApdu, Rsp> {
  public SuspendSessionTask(OmapiInterface omapi) {
    super(omapi);
  }

  @Override
  protected Rsp parseRsp(byte[] responseBytes) {
    return new Rsp(responseBytes);
  }
}
