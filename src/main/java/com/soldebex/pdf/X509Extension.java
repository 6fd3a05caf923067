package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

/**
    * X509Extension is a class that represents an X.509 extension.
    */
public class X509Extension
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
      // Zeroing the handle makes a later finalizer call do nothing.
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
     * @return the raw data of the extension.
     */
    public int[] getData()
      throws PDFNetException
    {
        return GetData(handle);
    }
  static native int[]   GetData(long impl);

    /**
     * @return the object identifier of the extension.
     */
    public ObjectIdentifier getObjectIdentifier()
      throws PDFNetException
    {
        // Returns a new wrapper that owns the OID's handle; destroy() or its finalizer frees it.
        return new ObjectIdentifier(GetObjectIdentifier(handle));
    }
  static native long   GetObjectIdentifier(long impl);

    /**
     * @return true if the extension is marked as critical, false if not.
     */
    public boolean isCritical()
      throws PDFNetException
    {
        return IsCritical(handle);
    }
  static native boolean   IsCritical(long impl);

    /**
     * @return a string representation of the extension.
     */
    @Override
    public String toString()
    {
        // The handle is not checked, so calling this after destroy() passes zero to native code.
        return ToString(handle);
    }
  static native String   ToString(long impl);

    /**
     * Destroys the x509 extension object.
     */
    static native void Destroy(long impl);

    private long handle;

    /**
     * Usually created by X509Certificate.getExtensions(); this instance owns the handle and
     * releases it in destroy().
     */
    public X509Extension(long handle)
    {
        this.handle = handle;
    }

    public long __GetHandle()
    {
        return this.handle;
    }

}
