/*
 * Hands out a fresh task object on every call, each bound to the one OmapiInterface given at
 * construction, so callers never pass the channel to a task themselves.
 */
package com.veltator.uwb.vendorservice.se.tasks;

import com.veltator.uwb.vendorservice.se.OmapiInterface;

public class ApduTaskFactory {
  private final OmapiInterface mOmapi;

  public ApduTaskFactory(OmapiInterface omapi) {
    mOmapi = omapi;
  }

  public GetSessionInfoTask getSessionInfoTask() {
    return new GetSessionInfoTask(mOmapi);
  }

  public StartSessionTask startSessionTask() {
    return new StartSessionTask(mOmapi);
  }

  public SuspendSessionTask suspendSessionTask() {
    return new SuspendSessionTask(mOmapi);
  }

  public RecoverSessionTask recoverSessionTask() {
    return new RecoverSessionTask(mOmapi);
  }
}
