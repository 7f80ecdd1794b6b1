/*
 * Annotation type holding the protocol error codes 1 through 4 as constants.
 */
package hardware.veltator.uwb;

public @interface CccProtocolError {
  int UNKNOWN = 1;
  int SE_BUSY = 2;
  int LIFECYCLE = 3;
  int NOT_FOUND = 4;
}
