/*
 * Java handle for a native media port, holding its address and whether Java owns that memory.
 * Every operation forwards the address and this object to a pjsua2JNI native call. The public
 * constructor creates the native object as owned, then connects this instance through
 * director_connect. delete releases native memory at most once and zeroes the address, so later
 * calls pass zero.
 */
package org.pjsip.pjsua2;

public class TSMediaPort {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected TSMediaPort(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(TSMediaPort obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so finalize and explicit calls do not race; ownership is cleared before the
   * native delete, so a repeat call skips it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_TSMediaPort(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clearing ownership first makes delete only zero the address and leave the native object alone.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // The Java flag changes first, so a later delete or finalize no longer frees native memory.
    swigCMemOwn = false;
    pjsua2JNI.TSMediaPort_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    pjsua2JNI.TSMediaPort_change_ownership(this, swigCPtr, true);
  }

  /*
    Media Port
  */
  public TSMediaPort() {
    this(pjsua2JNI.new_TSMediaPort(), true);
    pjsua2JNI.TSMediaPort_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public int init() {
    return pjsua2JNI.TSMediaPort_init(swigCPtr, this);
  }

  public void changePitch(int newSf) {
    pjsua2JNI.TSMediaPort_changePitch(swigCPtr, this, newSf);
  }

  public void removeFromConf() {
    pjsua2JNI.TSMediaPort_removeFromConf(swigCPtr, this);
  }

  public void removePort() {
    pjsua2JNI.TSMediaPort_removePort(swigCPtr, this);
  }

  public void removePool() {
    pjsua2JNI.TSMediaPort_removePool(swigCPtr, this);
  }

  public void removeEffect() {
    pjsua2JNI.TSMediaPort_removeEffect(swigCPtr, this);
  }

  public int getConfSlot() {
    return pjsua2JNI.TSMediaPort_getConfSlot(swigCPtr, this);
  }

  public void connectToCall(int call_id) {
    pjsua2JNI.TSMediaPort_connectToCall(swigCPtr, this, call_id);
  }

  public void connectToCall2(int call_id, int media_id) {
    pjsua2JNI.TSMediaPort_connectToCall2(swigCPtr, this, call_id, media_id);
  }

  public void getBuffer(getBufferEventParam param) {
    // An instance of exactly TSMediaPort takes one native entry; any subclass instance takes the
    // explicit entry instead.
    if (getClass() == TSMediaPort.class) pjsua2JNI.TSMediaPort_getBuffer(swigCPtr, this, getBufferEventParam.getCPtr(param), param); else pjsua2JNI.TSMediaPort_getBufferSwigExplicitTSMediaPort(swigCPtr, this, getBufferEventParam.getCPtr(param), param);
  }

  public void putBuffer(getBufferEventParam param) {
    if (getClass() == TSMediaPort.class) pjsua2JNI.TSMediaPort_putBuffer(swigCPtr, this, getBufferEventParam.getCPtr(param), param); else pjsua2JNI.TSMediaPort_putBufferSwigExplicitTSMediaPort(swigCPtr, this, getBufferEventParam.getCPtr(param), param);
  }

}
