package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

/**
    * ObjectIdentifier can be used to uniquely identify a definition or concept.
*/
public class ObjectIdentifier
{
  public static enum PredefinedName {
            /**
             * The values are fixed codes passed to native code and match the e_ constants below,
             * so reordering or renumbering entries changes which identifier gets created.
             */
            ObjectIdentifier_common_name(0),
            ObjectIdentifier_surname(1),
            ObjectIdentifier_country_name(2),
            ObjectIdentifier_locality_name(3),
            /**
             * Value 5 (street address) has an int constant below but no enum entry, so it cannot
             * be created through this enum.
             */
            ObjectIdentifier_state_or_province_name(4),
            ObjectIdentifier_organization_name(6),
            ObjectIdentifier_organizational_unit_name(7);

    /**
     * Get the integer value of this enum value.
     */
    public final int getValue() { return value; }

    private PredefinedName(int value)
    {
        this.value = value;
    }

    private final int value;
  }


     /**
        * Creates an instance for a predefined object identifier.
        * @param name - a predefined object identifier.
     */
     public ObjectIdentifier(PredefinedName name)
       throws PDFNetException
     {
       // The native handle is owned by this instance and is freed by destroy() or the finalizer.
       handle =  CreateFromPredefined(name);
     }
    /**
        * Creates an instance for a predefined object identifier.
        * @param name - a predefined object identifier.
     */
     static native long CreateFromPredefined(PredefinedName name);

    /**
        * Creates an object identifier from a well-formed OID integer array.
        * @param oid - an integer array representing a valid OID.
     */
     public ObjectIdentifier(int[] oid)
       throws PDFNetException
     {
       handle =  CreateFromIntArr(oid);
     }
    /**
        * Creates an object identifier from a well-formed OID integer array.
        * @param oid - an integer array representing a valid OID.
     */
     static native long CreateFromIntArr(int[] oid);

    /**
        * Destroys the object identifier object.
     */
     static native void Destroy(long impl);

    /**
     * Zero marks a destroyed or never-created object; the other methods pass it to native code
     * without checking it.
     */
    private long handle;

    /**
     * Wraps an existing native handle and takes ownership of it, so the handle must not also be
     * destroyed through another wrapper.
     */
    public ObjectIdentifier(long handle)
    {
        this.handle = handle;
    }

    public long __GetHandle()
    {
        return this.handle;
    }

  /**
   * common name
   */
  public static final int e_common_name                   = 0;

  /**
   * surname
   */
  public static final int e_surname                       = 1;

  /**
   * country name
   */
  public static final int e_country_name                  = 2;

  /**
   * locality name (e.g., town, city)
   */
  public static final int e_locality_name                 = 3;

  /**
   * state or province name
   */
  public static final int e_state_or_province_name        = 4;

  /**
   * street address (postal address)
   */
  public static final int e_street_address                = 5;

  /**
   * organization name (e.g., company, school)
   */
  public static final int e_organization_name             = 6;

  /**
   * organization unit (e.g., division)
   */
  public static final int e_organizational_unit_name      = 7;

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
      // Resetting the handle to zero makes a second call, such as the finalizer after an explicit
      // destroy(), do nothing.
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
     * @return the object identifier represented as an integer array.
     */
    public int[] getRawValue()
      throws PDFNetException
    {
        return GetRawValue(handle);
    }
  static native int[]   GetRawValue(long impl);

}
