/*
 * Typed SendApduTask for GetSessionInfoApdu: parseRsp wraps the reply bytes in a SessionStateRsp,
 * which execute then checks for success before returning it.
 */
package com.veltator.uwb.vendorservice.se.tasks;

import com.veltator.uwb.vendorservice.se.OmapiInterface;
import com.veltator.uwb.vendorservice.se.apdus.GetSessionInfoApdu;
import com.veltator.uwb.vendorservice.se.rsp.SessionStateRsp;

public class GetSessionInfoTask extends SendApduTask<GetSessionInfoApdu, SessionStateRsp> {
  public GetSessionInfoTask(OmapiInterface omapi) {
    super(omapi);
  }

  @Override
  protected SessionStateRsp parseRsp(byte[] responseBytes) {
    return new SessionStateRsp(responseBytes);
  }
}
