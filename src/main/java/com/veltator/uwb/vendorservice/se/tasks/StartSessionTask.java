/*
 * Typed SendApduTask for StartSessionApdu: parseRsp wraps the reply in a StartSessionRsp, and
 * execute throws UsraException when that response reports failure.
 */
package com.veltator.uwb.vendorservice.se.tasks;

import com.veltator.uwb.vendorservice.se.OmapiInterface;
import com.veltator.uwb.vendorservice.se.apdus.StartSessionApdu;
import com.veltator.uwb.vendorservice.se.rsp.StartSessionRsp;

public class StartSessionTask extends SendApduTask<StartSessionApdu, StartSessionRsp> {
  public StartSessionTask(OmapiInterface omapi) {
    super(omapi);
  }

  @Override
  protected StartSessionRsp parseRsp(byte[] responseBytes) {
    return new StartSessionRsp(responseBytes);
  }
}
