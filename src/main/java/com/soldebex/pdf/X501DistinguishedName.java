package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

/**
  * X501DistinguishedName is a class that represents an X.501 distinguished name.
  * <p>X501DistinguishedName is a collection of one or more X501AttributeTypeAndValue objects.
  */
public class X501DistinguishedName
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
      // Zeroing the handle prevents a double free when the finalizer runs after an explicit
      // destroy().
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
     * @return an array containing Attribute Types and their associated values
     */
    public X501AttributeTypeAndValue[] getAllAttributesAndValues()
      throws PDFNetException
    {
        // Each returned handle is wrapped in its own object that owns it, so every element must be
        // destroyed or finalized on its own, separately from this name.
        long[] impls = GetAllAttributesAndValues(handle);
        // An empty native array gives an empty result array, not null.
        X501AttributeTypeAndValue[] result = new X501AttributeTypeAndValue[impls.length];
        for (int i = 0; i < impls.length; i++) {
            result[i] = new X501AttributeTypeAndValue(impls[i]);
        }

        return result;
    }

  static native long[]   GetAllAttributesAndValues(long impl);

    /**
     * Returns all values in the given relative distinguished name associated with an OID.
     * @param oid - the OID of interest
     * @return an array of strings with the contents of all values in the given relative distinguished name that are associated with the specified OID.
     */
    public String[] getStringValuesForAttribute(ObjectIdentifier oid)
      throws PDFNetException
    {
        // The oid must be non-null and not yet destroyed; only its handle is passed, so it stays
        // owned by the caller.
        return GetStringValuesForAttribute(handle, oid.__GetHandle());
    }
  static native String[]   GetStringValuesForAttribute(long impl, long oid_impl);

    /**
     * Checks whether the distinguished name contains an attribute type and value associated with the specified OID.
     * @param oid - the OID of interest
     * @return true if the distinguished name contains an attribute type and value associated with the specified OID and false otherwise.
     */
    public boolean hasAttribute(ObjectIdentifier oid)
      throws PDFNetException
    {
        // Same precondition as above: oid must be non-null and still hold a live handle.
        return HasAttribute(handle, oid.__GetHandle());
    }
  static native boolean   HasAttribute(long impl, long oid_impl);

    /**
     * Destroys the x501 distinguished name object.
     */
    static native void Destroy(long impl);

    private long handle;

    /**
     * Takes ownership of the handle, released by destroy() or the finalizer.
     */
    public X501DistinguishedName(long handle)
    {
        this.handle = handle;
    }

    public long __GetHandle()
    {
        return this.handle;
    }

}
