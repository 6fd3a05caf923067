package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

/**
    * A TimestampingTestResult is a class that represents what happened on each level when performing a timestamping test.
    * The string that is returned by getString() is a multi-lined string describing the results.
    */
public class TimestampingTestResult
{

  /**
   * release resource
   *
   * <p>Releases the resource used by the native object.
   *
   * <p>A destroyed object can no longer be used by any other methods.
   *
   * <p>Destroying an object more than once has no effect.
   *
   * <p>The finalizer also invokes this method.
   */
  public void destroy()
      throws PDFNetException
  {
      // Zeroing the handle keeps a later finalizer call from freeing it twice.
      if (handle != 0) {
          Destroy(handle);
          handle = 0;
      }
  }

  /**
   * Destroys the internal native object if it has not yet been destroyed.
   */
  @Override
  protected void finalize()
    throws Throwable
  {
      destroy();
  }

    /**
     * @return the verification result of the timestamp's signing certificate.
     */
    public EmbeddedTimestampVerificationResult getResponseVerificationResult()
      throws PDFNetException
    {
        // The result wraps a new handle; check hasResponseVerificationResult() first, since this
        // does not check whether a result exists.
        return new EmbeddedTimestampVerificationResult(GetResponseVerificationResult(handle));
    }
  static native long   GetResponseVerificationResult(long impl);

    /**
     * @return true if and only if the timestamp was successfully validated.
     */
    public boolean getStatus()
      throws PDFNetException
    {
        return GetStatus(handle);
    }
  static native boolean   GetStatus(long impl);

    /**
     * @return a multiline status string representing the test results.
     */
    public String getString()
      throws PDFNetException
    {
        return GetString(handle);
    }
  static native String   GetString(long impl);

    /**
     * @return true if and only if the object contains an additional verification result for the verified timestamp.
     */
    public boolean hasResponseVerificationResult()
      throws PDFNetException
    {
        return HasResponseVerificationResult(handle);
    }
  static native boolean   HasResponseVerificationResult(long impl);

    /**
     * Destroys the timestamping test result object.
     */
    static native void Destroy(long impl);

    /**
     * Zero after destroy(); the getters pass it to native code without checking it.
     */
    private long handle;

    /**
     * Takes ownership of the handle, which is released by destroy() or the finalizer.
     */
    public TimestampingTestResult(long handle)
    {
        this.handle = handle;
    }

    public long __GetHandle()
    {
        return this.handle;
    }

}
