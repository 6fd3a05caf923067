package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

/**
    * X501AttributeTypeAndValue is a class that represents a single property in an X.501 distinguished name.
    */
public class X501AttributeTypeAndValue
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
      // Zeroing the handle makes repeated destroy() calls do nothing.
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
     * @return the OID of the attribute type
     */
    public ObjectIdentifier getAttributeTypeOID()
      throws PDFNetException
    {
        // Returns a new wrapper that owns the OID's handle; destroy() or its finalizer frees it.
        return new ObjectIdentifier(GetAttributeTypeOID(handle));
    }
  static native long   GetAttributeTypeOID(long impl);

    /**
     * @return the string representation of the value in the attribute type
     */
    public String getStringValue()
      throws PDFNetException
    {
        return GetStringValue(handle);
    }
  static native String   GetStringValue(long impl);

    /**
     * Destroys the x501 attribute type and value object.
     */
    static native void Destroy(long impl);

    private long handle;

    /**
     * Takes ownership of the handle; destroy() or the finalizer releases it.
     */
    public X501AttributeTypeAndValue(long handle)
    {
        this.handle = handle;
    }

    public long __GetHandle()
    {
        return this.handle;
    }

}
